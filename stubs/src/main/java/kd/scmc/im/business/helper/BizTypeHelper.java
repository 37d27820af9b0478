// Stand-in for another module's class kd.scmc.im.business.helper.BizTypeHelper: the material types a business category admits.
package kd.scmc.im.business.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

/** A "bd_bizcategory" row ("number" the category) lists its material type codes in "materialtypes". */
public class BizTypeHelper {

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
