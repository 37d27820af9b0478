/*
 * Fills the scan-result page for a scanned warehouse. It resolves the warehouse id, looking it up
 * by number when the barcode has none, and writes it to the model. It stores a warehouse filter
 * for the on-hand stock query in the page cache under "filterConditions". Finally it passes the
 * view and parse result to extension plugins.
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
 * 扫描仓库插件
 */
public class ScanWarehousePlugin extends MobBizScanResultTplPlugin {

	@Override
	public void setData() {

		super.setData();
		IDataModel model = this.getModel();
		IPageCache pageCache = this.getPageCache();

		QrCodeResult result = this.getParseResult();

		// 如果id为null或为0，按编码查找仓库
		Long pkValue = result.getPkValue();
		// A null or 0 id falls back to the "number" attribute; an unmatched number throws, so
		// nothing below runs.
		if (pkValue == null || pkValue.compareTo(0L) == 0) {
			Map<String, Object> attributes = result.getAttributes();
			Object number = attributes.get("number");
			DynamicObject warehouse = this.getWarehouse(number);
			if (warehouse == null) {
				String msg = ResManager.loadKDString("条码解析结果有误，未找到对应的仓库。", "ScanWarehouse_0",
						"scmc-mobim-form");
				throw new KDBizException(msg);
			}
			pkValue = warehouse.getLong("id");
		}

		model.setValue("warehouse", pkValue);

		// 物料库存现有量过滤
		Map<Object, Object> filterMap = new HashMap<>(3);
		// The filter holds the one warehouse key, e.g. {"fwarehouseid":456}.
		filterMap.put("fwarehouseid", pkValue);
		pageCache.put("filterConditions", JSON.toJSONString(filterMap));

		// 个性化扩展插件
		PluginProxy<IScanResultExtPlugin> scanResultProxy = PluginProxy.create(IScanResultExtPlugin.class,
				"scmc.mobim.ext.scanresultpage");
		// Extensions run last and can adjust the view after the model and filter are set.
		scanResultProxy.callReplace(plugin -> {
			plugin.setData(this.getView(), result);
			return null;
		});
	}
}
