/*
 * Supplies the form keys for the adjust bill's mobile pages. The entry view and entry edit keys
 * depend on the runtime class of the plugin, so the sub-entry pages get their own keys.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 转物料页面插件
 */
public interface IAdjustBillPagePlugin extends IMobPagePlugin {
	
	/**
	 * 单据
	 * 获取转物料单据（详情页面）移动控件插件类key。
	 */
	public default String getBillViewFormKey() {
		return "mobim_adjustbillview";
	}
	
	/**
	 * 转物料单据（编辑页面）移动控件插件类key。
	 */
	public default String getBillEditFormKey() {
		return "mobim_adjustbilledit";
	}
	
	/**
	 * 获取 Entry 详情页面的Key。
	 */
	public default String getEntryViewFormKey(final String entryKey) {
		// The entryKey argument is not used. Only an AdjustBillSubViewPlugin gets the sub-view
		// key, and every other plugin gets "mobim_adjustentryview".
		if(this instanceof AdjustBillSubViewPlugin) {
			return "mobim_adjustentrysubview";
		}
		return "mobim_adjustentryview";
	}

	/**
	 * 获取 Entry 编辑页面的Key。
	 */
	public default String getEntryEditFormKey(final String entryKey) {
		// Edit pages are chosen the same way, by checking for AdjustBillSubEditPlugin.
		if(this instanceof AdjustBillSubEditPlugin) {
			return "mobim_adjustentrysubedit";
		}
		return "mobim_adjustentryedit";
	}

}
