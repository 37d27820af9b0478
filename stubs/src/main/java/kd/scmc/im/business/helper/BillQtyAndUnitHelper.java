// Stand-in for another module's class kd.scmc.im.business.helper.BillQtyAndUnitHelper: the rate between two units.
package kd.scmc.im.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.standin.Values;

/** The rates come from "bd_measureunitconv", as BillUnitAndQtytHelper reads them. */
public class BillQtyAndUnitHelper {

    /** How many of the target unit one of the source unit makes for the material; null when no row links them. */
    public static BigDecimal getUnitRateConv(Long materialId, Long srcUnitId, Long desUnitId) {
        if (srcUnitId == null || desUnitId == null) {
            return null;
        }
        if (Values.same(srcUnitId, desUnitId)) {
            return BigDecimal.ONE;
        }
        BigDecimal[] f = BillUnitAndQtytHelper.factor(materialId, srcUnitId, desUnitId);
        return f == null ? null : f[0].divide(f[1], 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}
