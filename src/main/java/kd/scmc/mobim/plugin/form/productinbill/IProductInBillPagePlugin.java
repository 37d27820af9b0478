/*
 * Supplies default form keys for product-in bill pages: bill view and edit forms, plus entry view
 * and edit forms that ignore entryKey and return the same key for any entry.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface IProductInBillPagePlugin extends IMobPagePlugin {

	default String getBillViewFormKey() {
		return "mobim_productbillinview";
	}

	default String getBillEditFormKey() {
		return "mobim_productbillinedit";
	}

	default String getEntryViewFormKey(String entryKey) {
		return "mobim_productinentryview";
	}

	default String getEntryEditFormKey(String entryKey) {
		return "mobim_productinentryedit";
	}
}
