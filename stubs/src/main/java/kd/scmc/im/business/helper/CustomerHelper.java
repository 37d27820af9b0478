// Stand-in for another module's class kd.scmc.im.business.helper.CustomerHelper: a customer's default address.
package kd.scmc.im.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/** A "bd_customer" row lists its addresses as a supplier does, in "entry_address". */
public class CustomerHelper {

    /** The address of the customer's valid default address row; null when it has none. */
    public static Object getValidDefaultMultilingualAddress(DynamicObject customer) {
        return SupplierHelper.getValidDefaultMultilingualAddress(customer);
    }
}
