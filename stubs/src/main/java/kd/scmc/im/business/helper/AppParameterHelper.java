// Stand-in for another module's class kd.scmc.im.business.helper.AppParameterHelper: the inventory app's parameters of an org.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/** The parameters are stored rows of "im_appparam": one per org ("org"), a field per parameter (e.g. "fallowbeforedays"). */
public class AppParameterHelper {

    private static Object parameter(Long orgId, String key) {
        for (DynamicObject row : Store.get().rows("im_appparam")) {
            if (orgId != null && Values.toLong(row.get("org")) == orgId) {
                return row.get(key);
            }
        }
        return null;
    }

    /** The org's parameter of the inventory app; null where none is stored. */
    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        return parameter(orgId, key);
    }

    /** The org's parameter of the app that the form belongs to (all of them the inventory app's). */
    public static Object getAppParameterByFormId(String formId, Long orgId, String key) {
        return parameter(orgId, key);
    }
}
