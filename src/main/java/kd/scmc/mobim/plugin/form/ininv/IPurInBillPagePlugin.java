/*
 * Supplies fixed mobile form keys for the bill view, bill edit, entry view and entry edit pages.
 * Both entry methods ignore their entry key argument.
 */
package kd.scmc.mobim.plugin.form.ininv;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface IPurInBillPagePlugin extends IMobPagePlugin {
	
	default String getBillViewFormKey() {
		return "mobim_purinbillview";
	}
	
	default String getBillEditFormKey() {
		return "mobim_purinbilledit";
	}
	
	default String getEntryViewFormKey(String entryKey) {
		return "mobim_purinentryview";
	}
	
	default String getEntryEditFormKey(String entryKey) {
		return "mobim_purinentryedit";
	}
	
	
}
