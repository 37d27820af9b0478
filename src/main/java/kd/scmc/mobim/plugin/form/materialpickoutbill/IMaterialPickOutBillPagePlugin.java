/*
 * Supplies fixed form keys for the material pick-out bill's view, edit, entry view and entry edit
 * pages.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 领料出库单各页面插件和数据包
 *
 */
public interface IMaterialPickOutBillPagePlugin extends IMobPagePlugin {

	default String getBillViewFormKey() {
		return "mobim_materialoutpickview";
	}

	default String getBillEditFormKey() {
		return "mobim_materialoutpickedit";
	}

	/**
	 * Both entry methods ignore entryKey, so every entry entity maps to the same entry form.
	 */
	default String getEntryViewFormKey(String entryKey) {
		return "mobim_pickoutentryview";
	}

	default String getEntryEditFormKey(String entryKey) {
		return "mobim_pickoutentryedit";
	}

}
