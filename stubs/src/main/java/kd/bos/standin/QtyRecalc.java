// The stand-in's own: the inventory app's recalculation of a bill row's quantities after one of its fields changed (Services).
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.UnitConvertDirEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.scmc.im.business.helper.BillUnitAndQtytHelper;

/**
 * The base quantity follows the quantity in the row's unit (a changed quantity, unit, material or second unit), the
 * quantity follows a changed base quantity, and the second unit's quantity follows the base quantity where the
 * material converts its inventory unit to the second unit; a changed second unit's quantity gives the base quantity
 * and the quantity where the material converts that way. Rates and rounding are BillUnitAndQtytHelper's; where no rate
 * links two units the quantity stays as it was.
 */
final class QtyRecalc {

    private QtyRecalc() {
    }

    /** im.InvPropChange4Mobile.propChange4Mob(bill, null, {row id: [field, ...]}): fields of rows of the bill's entries changed. */
    @SuppressWarnings("unchecked")
    static Object changed(Object[] args) {
        DynamicObject bill = (DynamicObject) args[0];
        ((Map<Long, List<String>>) args[2]).forEach((id, fields) -> fields.forEach(field -> changed(row(bill, id), field, "")));
        return bill;
    }

    /**
     * im.AdjustBillPropChangeServiceImpl.propChange4Mobile(bill, head field, {before-row id: field}, {before-row id:
     * {after-row id: field}}): a field of before-rows or after-rows changed (an after-row's fields end with "1").
     */
    @SuppressWarnings("unchecked")
    static Object adjustChanged(Object[] args) {
        DynamicObject bill = (DynamicObject) args[0];
        ((Map<Long, String>) args[2]).forEach((id, field) -> changed(row(bill, id), field, ""));
        ((Map<Long, Map<Long, String>>) args[3]).forEach((id, fields) -> fields.forEach((subId, field) -> changed(row(row(bill, id), subId), field, "1")));
        return bill;
    }

    /** The row with that id in one of the entries of the bill (or row); null for none. */
    private static DynamicObject row(DynamicObject parent, Object id) {
        if (parent == null) {
            return null;
        }
        for (DynamicProperty p : parent.getDataEntityType().getPropertyMap().values()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : parent.getDynamicObjectCollection(p.getName())) {
                    if (Values.same(row.getPkValue(), id)) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    private static void changed(DynamicObject row, String field, String suffix) {
        if (row == null || !field.endsWith(suffix)) {
            return;
        }
        DynamicObject material = row.getDynamicObject("material" + suffix);
        material = material == null ? null : material.getDynamicObject("masterid");
        String dir = material == null ? null : material.getString("unitconvertdir");
        boolean toSecond = UnitConvertDirEnum.UINV_U2ND.getValue().equals(dir) || UnitConvertDirEnum.UINVANDU2ND.getValue().equals(dir);
        switch (field.substring(0, field.length() - suffix.length())) {
            case "qty":
            case "unit":
            case "material":
            case "unit2nd":
                convert(row, suffix, material, "qty", "unit", "baseqty", "baseunit");
                break;
            case "baseqty":
                convert(row, suffix, material, "baseqty", "baseunit", "qty", "unit");
                break;
            case "qtyunit2nd":
                if (UnitConvertDirEnum.U2ND_UINV.getValue().equals(dir) || UnitConvertDirEnum.UINVANDU2ND.getValue().equals(dir)) {
                    convert(row, suffix, material, "qtyunit2nd", "unit2nd", "baseqty", "baseunit");
                    convert(row, suffix, material, "baseqty", "baseunit", "qty", "unit");
                }
                return;
            default:
                return;
        }
        if (toSecond) {
            convert(row, suffix, material, "baseqty", "baseunit", "qtyunit2nd", "unit2nd");
        }
    }

    private static void convert(DynamicObject row, String suffix, DynamicObject material, String from, String fromUnit, String to, String toUnit) {
        BigDecimal qty = BillUnitAndQtytHelper.getDesQtyConv(material, row.getDynamicObject(fromUnit + suffix),
                Values.toDecimal(row.get(from + suffix)), row.getDynamicObject(toUnit + suffix));
        if (qty != null) {
            row.set(to + suffix, qty);
        }
    }
}
