// Stand-in for another module's class kd.scmc.im.business.helper.SupplierHelper: a supplier's default address.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** A "bd_supplier" row lists its addresses in the entry "entry_address": "address", "isdefault_address", "invalid". */
public class SupplierHelper {

    /** The address of the supplier's valid default address row; null when it has none. */
    public static Object getValidDefaultMultilingualAddress(DynamicObject supplier) {
        if (supplier == null) {
            return null;
        }
        DynamicObjectCollection rows = supplier.getDynamicObjectCollection("entry_address");
        for (DynamicObject row : rows) {
            if (row.getBoolean("isdefault_address") && !row.getBoolean("invalid")) {
                return row.get("address");
            }
        }
        return null;
    }
}
