/*
 * Read-only counterpart of the entry edit page, with the same entry entity and the same fifteen
 * field keys but no change handlers.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import java.util.Arrays;
import java.util.List;

import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

public class SalOutBillEntryViewPlugin extends MobImBillEntryViewPlugin {

	private static final String[] MODEL_FIELD_KEYS = new String[] { "material",
			"qty", "unit", "qtyunit2nd",
			"unit2nd", "warehouse", "location",
			"producedate", "expirydate", "lotnumber",
			"org", "invscheme", "billid",
			"pcentitykey", "auxpty" };

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		// Arrays.asList gives a fixed-size list backed by the array.
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
}
