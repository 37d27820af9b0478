// Stand-in for another module's class kd.scmc.im.business.helper.BizTypeHelper: the business types of a bill type, the material types of a business category.
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/**
 * A "bd_bizcategory" row ("number" the category) lists its material type codes in "materialtypes";
 * a "bos_billtype" row lists the business types it admits in "biztypes", the first the default.
 */
public class BizTypeHelper {

    /** The business types the bill type admits; null when it lists none. */
    public static List<Object> getBizTypeIds(Object billTypeId, String entity) {
        DynamicObject billType = Store.get().find("bos_billtype", billTypeId);
        Object list = billType == null ? null : billType.get("biztypes");
        return list instanceof Collection && !((Collection<?>) list).isEmpty() ? new ArrayList<>((Collection<?>) list) : null;
    }

    /** The business type a new bill of the bill type starts with; null without a bill type. */
    public static DynamicObject getBizTypeByBillType(String entity, DynamicObject billType) {
        List<Object> ids = billType == null ? null : getBizTypeIds(billType.getPkValue(), entity);
        return ids == null ? null : Store.get().find("bd_biztype", ids.get(0));
    }

    /** The material types of the category; empty (no limit) when it is not stored. */
    public static List<String> getMaterialQFilterByBizCategory(String category) {
        List<String> types = new ArrayList<>();
        for (DynamicObject row : Store.get().rows("bd_bizcategory")) {
            Object list = row.get("materialtypes");
            if (category != null && category.equals(row.getString("number")) && list instanceof Collection) {
                for (Object t : (Collection<?>) list) {
                    types.add(String.valueOf(t));
                }
            }
        }
        return types;
    }
}
