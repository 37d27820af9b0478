/*
 * Supplies the sales outbound form keys shared by the list, view and edit plugins; the entry keys
 * ignore their argument and return one fixed form each.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface ISalOutBillPagePlugin extends IMobPagePlugin {

	default String getBillViewFormKey() {
		return "mobim_saloutbillview";
	}

	default String getBillEditFormKey() {
		return "mobim_saloutbilledit";
	}

	default String getEntryViewFormKey(String entryKey) {
		return "mobim_saloutentryview";
	}

	default String getEntryEditFormKey(String entryKey) {
		return "mobim_saloutentryedit";
	}
}
