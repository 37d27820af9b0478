/*
 * Supplies fixed form keys for the purchase receive bill's view, edit, entry view and entry edit
 * pages; the entry methods return the same key whatever entryKey is passed.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface IPurReceiveBillPagePlugin extends IMobPagePlugin {

	default String getBillViewFormKey() {
		return "mobim_purreceiveview";
	}

	default String getBillEditFormKey() {
		return "mobim_purreceiveedit";
	}

	default String getEntryViewFormKey(String entryKey) {
		return "mobim_purrecentryview";
	}

	default String getEntryEditFormKey(String entryKey) {
		return "mobim_purrecentryedit";
	}
}
