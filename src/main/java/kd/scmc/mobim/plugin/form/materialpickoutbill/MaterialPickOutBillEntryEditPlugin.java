/*
 * Edit page for a single material pick-out entry, built on the entry view plugin. It registers
 * inventory, settlement currency and general change handlers, and adds an expiration-date handler
 * once listeners are registered. Warehouse, location and material pickers are filtered by
 * MobImBillBeforeF7Select, using the cached bill and the row index the page cache holds under
 * "row". Choosing a material fills in its business unit, and the bill itself is read from the
 * parent page's cache.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.scmc.im.business.helper.MaterialHelper;
import kd.scmc.mobim.common.utils.BotpUtils;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryExpirationDateChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 领料出库单录入插件
 *
 */
public class MaterialPickOutBillEntryEditPlugin extends MaterialPickOutBillEntryViewPlugin
		implements BeforeF7SelectListener, IMaterialPickOutBillPagePlugin, IMobBillEditable {

	public MaterialPickOutBillEntryEditPlugin() {
		super();
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		registerPropertyChangedHandler(new ImBillChangedHandler());
	}

	/** F7字段 */
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse", "location", "material" };

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// F7事件监听
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// Registered here rather than in the constructor because this handler's constructor takes
		// the view and the bill entity key.
		registerPropertyChangedHandler(new ImBillEntryExpirationDateChangeHandler(this.getView(), this.getPcEntityKey()));
	}

	/**
	 * 初始化
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IFormView pcEntityStorageView = this.getPcEntityStorageView();
		String pcEntityKey = getPcEntityKey();
		IFormView view = this.getView();
		// 物料字段 可编辑设置
		BotpUtils.setEnableByBotp(view, pcEntityStorageView, pcEntityKey, "material");
	}

	public void beforeF7Select(BeforeF7SelectEvent e) {
		MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(this.getView());
		DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		String pcEntityKey = getPcEntityKey();
		IPageCache pageCache = this.getView().getPageCache();
		// The page cache must hold "row" as an integer string; parseInt throws
		// NumberFormatException on a missing or non-numeric value.
		int rowIndex = Integer.parseInt(pageCache.get("row"));
		selector.beforeF7Select(e, pcEntityKey, rowIndex, bill);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "material":
			// Each material change overwrites the unit with the material's business unit from
			// MaterialHelper, replacing any unit chosen earlier.
			DynamicObject material = (DynamicObject) this.getModel().getValue("material");
			DynamicObject unit = MaterialHelper.getMaterialBizUnit(material);
			this.getModel().setValue("unit", unit);
		default:
			break;
		}
	}

	/**
	 * 获取单据。直接从父页面缓存的单据中获取
	 */
	@Override
	@Deprecated
	public DynamicObject getBill() {
		// Reads from the parent view's cache, not this page's, so the parent must already have
		// stored the bill.
		return EntityCacheHelper.getPcEntityFromCache(this.getParentView(), this.getPcEntityKey());
	}

}
