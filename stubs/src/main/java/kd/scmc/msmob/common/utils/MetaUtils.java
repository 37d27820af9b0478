// Stand-in for another module's class kd.scmc.msmob.common.utils.MetaUtils: what the data file says of an entity.
package kd.scmc.msmob.common.utils;

import kd.bos.standin.Store;

public class MetaUtils {

    /** The app an entity belongs to, as the data file's "meta" names it. */
    public static String getPcAppId(String entity) {
        return Store.get().meta(entity).getString("app");
    }
}
