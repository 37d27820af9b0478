// Stand-in for another module's class kd.scmc.msmob.common.utils.MetaUtils: what the data file says of an entity.
package kd.scmc.msmob.common.utils;

import kd.bos.standin.Forms;
import kd.bos.standin.Store;

public class MetaUtils {

    /** The app an entity belongs to, as the data file's "meta" names it. */
    public static String getPcAppId(String entity) {
        return Store.get().meta(entity).getString("app");
    }

    /** The name of an entity's bills, as the data file's "meta" gives it. */
    public static String getBillName(String entity) {
        return Store.get().meta(entity).getString("name");
    }

    /** Whether the form is one of the project's registered forms. */
    public static boolean isExistsMeta(String formId) {
        return formId != null && Forms.get(formId) != null;
    }
}
