// Stand-in for another module's class kd.bos.ext.scmc.chargeagainst.util.SystemCallParamHelper: switches of the supply chain's parameters.
package kd.bos.ext.scmc.chargeagainst.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** A parameter is a stored row of the given entity (e.g. "sbs_scmcapplevelparam"): its "number" is the code, "enable" the switch. */
public class SystemCallParamHelper {

    public static boolean isEnable(String entity, String number) {
        for (DynamicObject row : Store.get().rows(entity)) {
            if (number.equals(row.getString("number"))) {
                return row.getBoolean("enable");
            }
        }
        return false;
    }
}
