// Stand-in for another module's class kd.scmc.im.business.helper.BillUnitAndQtytHelper: converts a quantity between units.
package kd.scmc.im.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * A conversion is a stored row of "bd_measureunitconv": one "fromunit" is "rate" "tounit"; a row
 * with a "material" holds for that material only and comes before the rows without one. A row
 * converts both ways.
 */
public class BillUnitAndQtytHelper {

    /** {multiplier, divisor} from one unit to the other for the material; null when no row links them. */
    static BigDecimal[] factor(Object materialId, Object from, Object to) {
        BigDecimal[] general = null;
        for (DynamicObject row : Store.get().rows("bd_measureunitconv")) {
            BigDecimal rate = Values.toDecimal(row.get("rate"));
            Object rowMaterial = Values.plain(row.get("material"));
            if (rate == null || rate.signum() == 0 || !Values.isEmptyId(rowMaterial) && !Values.same(rowMaterial, materialId)) {
                continue;
            }
            BigDecimal[] f = null;
            if (Values.same(row.get("fromunit"), from) && Values.same(row.get("tounit"), to)) {
                f = new BigDecimal[] {rate, BigDecimal.ONE};
            } else if (Values.same(row.get("fromunit"), to) && Values.same(row.get("tounit"), from)) {
                f = new BigDecimal[] {BigDecimal.ONE, rate};
            }
            if (f != null && !Values.isEmptyId(rowMaterial)) {
                return f;
            }
            if (general == null) {
                general = f;
            }
        }
        return general;
    }

    /**
     * The quantity in the target unit, rounded to that unit's "precision" (by its
     * "precisionaccount") where the unit row has one; null when there is no quantity or no
     * conversion between the units.
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
        if (srcQty == null || srcUnit == null || desUnit == null) {
            return null;
        }
        BigDecimal qty = srcQty;
        if (!Values.same(srcUnit.getPkValue(), desUnit.getPkValue())) {
            BigDecimal[] f = factor(material == null ? null : material.getPkValue(), srcUnit.getPkValue(), desUnit.getPkValue());
            if (f == null) {
                return null;
            }
            qty = srcQty.multiply(f[0]);
            if (f[1].compareTo(BigDecimal.ONE) != 0) {
                qty = qty.divide(f[1], 10, RoundingMode.HALF_UP).stripTrailingZeros();
                qty = qty.scale() < 0 ? qty.setScale(0) : qty;
            }
        }
        return PrecisionAccountHelper.dealWithprecision(desUnit, qty);
    }
}
