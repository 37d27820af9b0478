/*
 * Fills the scan-result page for a scanned material. It resolves the material id, name and type,
 * falling back to a lookup by number. It turns the stored material type value into its localized
 * display name through the combo items of the bd_material "materialtype" field. It writes name,
 * number and type name to the model and stores a material filter in the page cache under
 * "filterConditions". Finally it passes the view and parse result to extension plugins.
 */
package kd.scmc.mobim.plugin.form.scan;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IPageCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.plugin.form.ext.IScanResultExtPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.scan.MobBizScanResultTplPlugin;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 扫描物料插件类
 */
public class ScanMaterialPlugin extends MobBizScanResultTplPlugin {

	@Override
	public void setData() {
		super.setData();
		IDataModel model = this.getModel();
		IPageCache pageCache = this.getPageCache();

		QrCodeResult result = this.getParseResult();

		Map<String, Object> attributes = result.getAttributes();
		Long pkValue = result.getPkValue();
		Object name = attributes.get("name");
		Object materialTypeValue = attributes.get("materialtype");

		// 如果id为null或为0，按编码查找物料
		if (pkValue == null || pkValue.compareTo(0L) == 0) {
			Object number = attributes.get("number");
			DynamicObject material = this.getMaterial(number);
			// The toolbar is enabled before the check, so a successful lookup leaves it enabled
			// even after an earlier failed scan disabled it.
			this.getView().setEnable(Boolean.TRUE, new String[] { "mtoolbarap" });
			if (material == null) {
				String msg = ResManager.loadKDString("条码解析结果有误，未找到对应的物料。", "ScanMaterialPlugin_0",
						"scmc-mobim-form");
				this.getView().showErrorNotification(msg);
				this.getView().setEnable(Boolean.FALSE, new String[] { "mtoolbarap" });
				return;
			}
			pkValue = material.getLong("id");
			name = material.getString("name");
			materialTypeValue = material.getString("materialtype");
		}
		// 物料类型
		String materialTypeName = "";
		// 获取动态对象及其属性元数据
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bd_material");
		// A blank bd_material object is built only to reach the "materialtype" property metadata
		// and its combo items.
		ComboProp property = (ComboProp) (Object) dynamicObject.getDynamicObjectType().getProperty("materialtype");
		// 获取下拉对象
		List<ValueMapItem> items = property.getComboItems();
		for (ValueMapItem item : items) {
			String value = item.getValue();
			// The scanned value is compared through String.valueOf, so a numeric or string
			// attribute matches the same item; the first match wins, and with no match the type
			// name stays "".
			if (value != null && value.equals(String.valueOf(materialTypeValue))) {
				materialTypeName = item.getName().getLocaleValue();
				break;
			}
		}

		model.setValue("name", name);
		// The number shown comes from the barcode attributes, not from the looked-up material.
		model.setValue("number", attributes.get("number"));
		model.setValue("materialtype", materialTypeName);

		// 物料库存现有量过滤
		Map<Object, Object> filterMap = new HashMap<>(3);
		// Only the material id is filtered.
		filterMap.put("fmaterialid", pkValue);
		pageCache.put("filterConditions", JSON.toJSONString(filterMap));

		// 个性化扩展插件
		PluginProxy<IScanResultExtPlugin> scanResultProxy = PluginProxy.create(IScanResultExtPlugin.class,
				"scmc.mobim.ext.scanresultpage");
		scanResultProxy.callReplace(plugin -> {
			plugin.setData(this.getView(), result);
			return null;
		});
	}
}
