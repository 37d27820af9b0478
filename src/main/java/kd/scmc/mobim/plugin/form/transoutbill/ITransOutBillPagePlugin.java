/*
 * Supplies default form keys so transfer-out pages can open one another: the bill view and edit
 * forms, and the entry view and edit forms.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 移动调出单相关表单
 *
 */
public interface ITransOutBillPagePlugin extends IMobPagePlugin {

	/**
	 * 返回蓝字单据的查看界面标识
	 */
	default String getBillViewFormKey() {
		return "mobim_transoutbillview";
	}

	/**
	 * 返回蓝字单据的编辑界面标识
	 */
	default String getBillEditFormKey() {
		return "mobim_transoutbilledit";
	}

	/**
	 * entryKey is not used, so any entry key gives the same entry form.
	 */
	default String getEntryViewFormKey(String entryKey) {
		return "mobim_transoutentryview";
	}
	
	default String getEntryEditFormKey(String entryKey) {
		return "mobim_transoutentryedit";
	}

}
