/*
 * Supplies default form keys for count-bill mobile pages: one view key and one edit key for the
 * bill, and one each for entries, whatever entry key is passed.
 */
package kd.scmc.mobim.plugin.form.countbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 盘点单查看、新增页面基类
 */
public interface ICountBillPagePlugin extends IMobPagePlugin {
	default String getBillViewFormKey() {
		return "mobim_countbillview";
	}

	default String getBillEditFormKey() {
		return "mobim_countbilledit";
	}

	default String getEntryViewFormKey(String entryKey) {
		return "mobim_countbillentryview";
	}

	default String getEntryEditFormKey(String entryKey) {
		return "mobim_countbillentryedit";
	}

}
