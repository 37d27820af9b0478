/*
 * Entry edit page for one sales outbound row. It binds fifteen field keys of "entryentity" and
 * registers the same two change handlers as the bill edit page, but no new-row handler.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.scmc.mobim.plugin.form.handler.saloutbill.SalOutBillChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;

public class SalOutBillEntryEditPlugin extends MobImBillEntryEditPlugin implements BeforeF7SelectListener {

	/**
	 * This list is the same as the one on the entry view page.
	 */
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
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	{
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new SalOutBillChangedHandler());
	}

}
