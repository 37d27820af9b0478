package kd.scmc.mobim.plugin.form.ext;

import kd.bos.form.IFormView;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 扫描结果扩展接口
 * 用于将扫描解析的结果设置到界面
 */
public interface IScanResultExtPlugin {
	/**
	 * 保存扫描的信息到界面
	 * @param view			业务单据界面对象
	 * @param scanResult	扫描解析的结果
	 */
	public void setData(IFormView view, QrCodeResult scanResult);

}
