// Stand-in for another module's class kd.scmc.msmob.common.utils.CommonUtils: the message of an error code (here the code is its message), quantities rounded to their unit.
package kd.scmc.msmob.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.im.business.helper.PrecisionAccountHelper;

public class CommonUtils {

    public static String getCodeErrorMessage(String errorCode) {
        return errorCode;
    }

    /** Rounds the row's quantities to its unit's "precision", by the unit's "precisionaccount" (PrecisionAccountHelper). */
    public static void refreshQtyPrecision(DynamicObject row, String unitKey, String[] qtyKeys) {
        DynamicObject unit = row.getDynamicObject(unitKey);
        if (unit == null || unit.get("precision") == null) {
            return;
        }
        for (String key : qtyKeys) {
            BigDecimal qty = row.getBigDecimal(key);
            if (qty != null) {
                row.set(key, PrecisionAccountHelper.dealWithprecision(unit, qty));
            }
        }
    }
}
