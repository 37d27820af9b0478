/*
 * Fills the scan-result page for a scanned storage location. It first resolves the location id,
 * looking the location up by its number when the barcode has none. It then resolves the warehouse
 * from the barcode's nested warehouse map and writes both ids to the model. It stores a JSON
 * filter for the on-hand stock query in the page cache under "filterConditions". Finally it passes
 * the view and parse result to extension plugins.
 */
package kd.scmc.mobim.plugin.form.scan;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IPageCache;
import kd.scmc.mobim.plugin.form.ext.IScanResultExtPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.scan.MobBizScanResultTplPlugin;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * 扫描仓位插件类
 */
public class ScanLocationPlugin extends MobBizScanResultTplPlugin {

	@Override
	public void setData() {

		super.setData();
		IDataModel model = this.getModel();
		IPageCache pageCache = this.getPageCache();

		QrCodeResult result = this.getParseResult();

		// 如果id为null或为0，按编码查找仓位
		Long pkValue = result.getPkValue();
		// A null or 0 id means the barcode carried no usable id, so the "number" attribute is used
		// instead; an unmatched number throws and stops the page from being filled.
		if (pkValue == null || pkValue.compareTo(0L) == 0) {
			Map<String, Object> attributes = result.getAttributes();
			Object number = attributes.get("number");
			DynamicObject location = this.getLocation(number);
			if (location == null) {
				String msg = ResManager.loadKDString("条码解析结果有误，未找到对应的仓位。", "ScanLocation_0",
						"scmc-mobim-form");
				throw new KDBizException(msg);
			}
			pkValue = location.getLong("id");
		}

		// 解析条码中的仓库，没有id时按编码查找
		Object warehouseObj = result.getAttribute("warehouse");
		Object warehouseId = null;
		if (warehouseObj != null) {
			// The "warehouse" attribute is read as a map holding an "id" and/or a "number".
			Map<String, Object> warehouse = (Map<String, Object>) warehouseObj;
			warehouseId = warehouse.get("id");
			// If the map has no id and the number matches no warehouse, warehouseId stays null
			// without an error, and the model's warehouse is cleared.
			if (warehouseId == null) {
				Object number = warehouse.get("number");
				DynamicObject warehouseDyn = this.getWarehouse(number);
				if (warehouseDyn != null) {
					warehouseId = warehouseDyn.getLong("id");
				}
			}
		}

		model.setValue("warehouse", warehouseId);
		model.setValue("location", pkValue);

		// 物料库存现有量过滤
		Map<Object, Object> filterMap = new HashMap<>(3);
		// An unresolved warehouse is left out, so the filter then holds only the location key,
		// e.g. {"flocationid":123}.
		if (warehouseId != null) {
			filterMap.put("fwarehouseid", warehouseId);
		}
		filterMap.put("flocationid", pkValue);
		pageCache.put("filterConditions", JSON.toJSONString(filterMap));

		// 个性化扩展插件
		PluginProxy<IScanResultExtPlugin> scanResultProxy = PluginProxy.create(IScanResultExtPlugin.class,
				"scmc.mobim.ext.scanresultpage");
		// Runs after the model and filter are set, so extensions can read or override them.
		scanResultProxy.callReplace(plugin -> {
			plugin.setData(this.getView(), result);
			return null;
		});
	}
}
