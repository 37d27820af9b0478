/*
 * Supplies fixed form identifiers for the other-outbound bill pages: the bill detail view, the
 * bill edit page and the entry view and edit pages.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * 其他出库单界面插件接口
 *
 */
public interface IOtherOutBillPagePlugin extends IMobPagePlugin {
	
	/**
	 * 获取其他出库单详情视图标识
	 *
	 * @return
	 */
	default String getBillViewFormKey() {
		return "mobim_otheroutbillview";
	}

	/**
	 * 获取其他出库单编辑界面标识
	 *
	 * @return
	 */
	default String getBillEditFormKey() {
		return "mobim_otheroutbilledit";
	}
	
	/**
	 * 获取其他出库单出库信息只读视图标识
	 *
	 * @return
	 */
	default String getEntryViewFormKey(String entryKey) {
		// The entry key argument is ignored, so every entry maps to the same read-only form.
		return "mobim_otheroutentryview";
	}

	/**
	 * 获取其他出库单出库信息编辑界面标识
	 *
	 * @return
	 */
	default String getEntryEditFormKey(String entryKey) {
		return "mobim_otheroutentryedit";
	}
	
}
