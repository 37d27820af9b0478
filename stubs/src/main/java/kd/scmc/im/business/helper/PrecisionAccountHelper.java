// Stand-in for another module's class kd.scmc.im.business.helper.PrecisionAccountHelper: rounds a quantity as its unit says.
package kd.scmc.im.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Values;
import kd.scmc.im.enums.PrecisionAccountEnum;

public class PrecisionAccountHelper {

    /** The quantity at the unit's "precision", rounded by its "precisionaccount"; as it is where the unit has no precision. */
    public static BigDecimal dealWithprecision(DynamicObject unit, BigDecimal qty) {
        Object precision = unit == null || qty == null ? null : unit.get("precision");
        if (precision == null) {
            return qty;
        }
        return qty.setScale((int) Values.toLong(precision), PrecisionAccountEnum.getEnumByVal(unit.getInt("precisionaccount")));
    }
}
