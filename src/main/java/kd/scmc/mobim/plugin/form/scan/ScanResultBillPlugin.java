/*
 * Fills the scan-result page for a scanned bill. It requires a bill number in the barcode and
 * shows the bill's name, resolved from the entity id. It takes the bill status from the barcode,
 * or queries it by org, entity and number when it is absent. The stored status value is turned
 * into its localized name through the entity's "billstatus" combo items. Finally it passes the
 * view and parse result to extension plugins.
 */
package kd.scmc.mobim.plugin.form.scan;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.plugin.form.ext.IScanResultExtPlugin;
import kd.scmc.msmob.business.helper.HandleSkillHelper;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.scan.MobBizScanResultTplPlugin;
import kd.scmc.msmob.pojo.QrCodeResult;

public class ScanResultBillPlugin extends MobBizScanResultTplPlugin {

	@Override
	public void setData() {
		super.setData();
		// The "orgid" show parameter is used only for the fallback status lookup.
		Object orgId = this.getView().getFormShowParameter().getCustomParam("orgid");
		// 当前扫码基类获取的model
		IDataModel model = this.getModel();
		// 组装扫码结果对象
		QrCodeResult result = this.getParseResult();
		// 组装到前台的对象
		Map<String, Object> attributes = result.getAttributes();

		// 识别到的单据实体id
		String billType = result.getEntityId();

		// 单据编号
		Object billNo = attributes.get("billno");
		// Without a bill number, neither the display fields nor the status lookup can be filled,
		// so the page aborts with an error.
		if (billNo == null) {
			String msg = ResManager.loadKDString("条码解析结果有误，单据编号不能为空。", "ScanResultBillPlugin_1",
					"scmc-mobim-form");
			throw new KDBizException(msg);
		}

		// The number is converted to a String so the cast in the status lookup also holds for
		// numeric bill numbers.
		billNo = String.valueOf(billNo);

		// 根据实体id获取单据名称
		model.setValue("billtype", MetaUtils.getBillName(billType));
		model.setValue("billnumber", billNo);

		// 单据状态
		String billStatus = (String) attributes.get("billstatus");
		// The status is queried only when the barcode does not carry one.
		if (billStatus == null) {
			billStatus = HandleSkillHelper.getBillStatus(orgId, billType, (String) billNo);
		}

		// 显示条码中单据状态名称
		String billSatusName = "";
		// 获取动态对象及其属性元数据
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(billType);
		// A blank object of the scanned entity type gives access to its "billstatus" combo. The
		// type must therefore define that field as a combo, or the cast fails.
		ComboProp property = (ComboProp) (Object) dynamicObject.getDynamicObjectType().getProperty("billstatus");
		// 获取下拉对象
		List<ValueMapItem> items = property.getComboItems();
		for (ValueMapItem item : items) {
			String value = item.getValue();
			if (value != null && value.equals(String.valueOf(billStatus))) {
				billSatusName = item.getName().getLocaleValue();
				break;
			}
		}
		// If no combo value matches the status, the displayed status is "".
		this.getModel().setValue("billstatus", billSatusName);

		// 个性化扩展插件
		PluginProxy<IScanResultExtPlugin> scanResultProxy = PluginProxy.create(IScanResultExtPlugin.class,
				"scmc.mobim.ext.scanresultpage");
		// This page sets no "filterConditions" entry; extensions receive only the view and parse
		// result.
		scanResultProxy.callReplace(plugin -> {
			plugin.setData(this.getView(), result);
			return null;
		});
	}
}
