package kd.scmc.mobim.plugin.form.locationtransfer;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

/**
 * ClassName: ILocationTransBillPagePlugin
 * 
 * @Description: 库位调整插件接口定义
 */
public interface ILocationTransBillPagePlugin extends IMobPagePlugin {
	/**
	 * 移动订单视图态单据表单编码
	 * 
	 * @return 值
	 */
	default String getBillViewFormKey() {
		return "mobim_locationtransview";
	}

	/**
	 * 移动订单编辑态单据表单编码
	 * 
	 * @return 值
	 */
	default String getBillEditFormKey() {
		return "mobim_locationtransedit";
	}

	/**
	 * 根据表格标识获取对应的表格编辑页面
	 *
	 * @param entryKey
	 *            表格标识
	 * @return 表格编辑页面Key
	 */
	default String getEntryEditFormKey(String entryKey) {
		// The same edit page is returned for every entryKey.
		return "mobim_loca_transentryedit";
	}

	/**
	 * 根据表格标识获取对应的表格浏览页面
	 *
	 * @param entryKey
	 *            表格标识
	 * @return 表格浏览页面Key
	 */
	default String getEntryViewFormKey(String entryKey) {
		// The same view page is returned for every entryKey.
		return "mobim_loca_transentryview";
	}
}
