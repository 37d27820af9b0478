/*
 * Entry edit page of an other in-bill. It registers property-change handlers, an expiry-date
 * handler and before-F7 listeners, and it declares the model fields the page loads. F7 choices for
 * warehouse, location and material are narrowed through a shared selector. When new data is
 * created, a bill with link rows gets material locked, and with the stock-adjustment business type
 * it also gets qty, warehouse and location locked. The model field is visible only when the
 * material's master has a non-empty model number; this is checked again after godownuo or goupop
 * is clicked.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryExpirationDateChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 其他入库分录编辑界面插件
 *
 */
public class OtherInBillEntryEditPlugin extends MobImBillEntryViewPlugin
		implements BeforeF7SelectListener, IOtherInBillPagePlugin, IMobBillEditable {

	/**
	 * 定义业务类型:库存调整
	 */
	private static final long INVCOUNT_BIZTYPE = 688865344802319360L;
	/**
	 * Entry and link-entry keys read by isDrawByBotp through getEntryName and getEntryLinkName.
	 */
	private static final String BILLENTRY = "billentry";
	private static final String BILLENTRY_LK = "billentry_lk";

	public OtherInBillEntryEditPlugin() {
		this.registerPropertyChangedHandler(new InventoryChangedHandler());
		this.registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		this.registerPropertyChangedHandler(new ImBillChangedHandler());
	}

	// 需要用到的属性key
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid",
			"pcentitykey", "material", "qty",
			"unit", "warehouse", "location",
			"org", "biztype", "lotnumber",
			"producedate", "expirydate", "invscheme" };

	// 需要设置过滤的字段
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse",
			"location", "material" };

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Every key in F7_FIELD_KEYS gets this plugin as its before-F7 listener; unlike the
		// constructor's handlers, the expiration-date handler is built with the view and PC entity
		// key.
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// 添加效期和保质期的计算事件
		this.registerPropertyChangedHandler(
				new ImBillEntryExpirationDateChangeHandler(this.getView(), this.getPcEntityKey()));
	}

	@Override
	public void afterCreateNewData(EventObject e) {

		// The parent runs first, so the locking and visibility checks see the model it has filled
		// in.
		super.afterCreateNewData(e);

		// 0.下推生成时锁定不可修改的字段
		setEnableByInventory();
		// 1.隐藏“型号”字段
		setModelNumVisible();

	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	/**
	 * The list includes org and biztype, which the view page's list leaves out;
	 * setEnableByInventory reads biztype from the model.
	 */
	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	/**
	 * 过滤有效仓库
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {

		// The row index comes from the page cache key row; if that key is absent or not numeric,
		// Integer.parseInt throws NumberFormatException before the selector runs.
		MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(getView());
		DynamicObject bill = (DynamicObject) EntityCacheHelper.getPcEntityFromCache(this);
		String pcEntityKey = this.getPcEntityKey();
		IPageCache pageCache = this.getView().getPageCache();
		int rowIndex = Integer.parseInt(pageCache.get("row"));
		selector.beforeF7Select(evt, pcEntityKey, rowIndex, bill);

	}

	/**
	 * There are two separate checks: material is locked for any drawn bill, while qty, warehouse
	 * and location are locked only if the biztype pk also equals INVCOUNT_BIZTYPE. For example, a
	 * drawn bill of another business type keeps qty editable but not material.
	 */
	public void setEnableByInventory() {
		DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztype");
		boolean isDraw = isDrawByBotp();
		if (isDraw) {
			if (bizType != null) {
				long bizTypeId = (Long) bizType.getPkValue();
				if (INVCOUNT_BIZTYPE == bizTypeId) {
					this.getView().setEnable(false, new String[]{"qty"});
					this.getView().setEnable(false, new String[]{"warehouse"});
					this.getView().setEnable(false, new String[]{"location"});
				}
			}
		}
		if (isDraw) {
			this.getView().setEnable(false, new String[]{"material"});
		}

	}

	/**
	 * 是否是下推生成的数据
	 */
	private boolean isDrawByBotp() {
		// Only the first billentry row is checked: if it has at least one billentry_lk row, the
		// whole bill counts as drawn, and a bill with no entries counts as not drawn.
		DynamicObject bill = getBill();
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection(getEntryName());
		if (entrys == null || entrys.isEmpty()) {
			return false;
		}
		DynamicObjectCollection linkColl = entrys.get(0).getDynamicObjectCollection(getEntryLinkName());
		return !(linkColl == null || linkColl.isEmpty());
	}

	private String getEntryName() {
		return BILLENTRY;
	}

	private String getEntryLinkName() {
		return BILLENTRY_LK;
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		// Clicking either control runs the model visibility check again against the current
		// material value.
		if ("godownuo".equals(key) || "goupop".equals(key)) {
			this.setModelNumVisible();
		}
	}

	private void setModelNumVisible() {
		// The model number is read through the masterid path; a null material or an empty modelnum
		// hides model.
		IFormView view = this.getView();
		IDataModel model = getModel();
		// 2. 隐藏“型号”字段
		DynamicObject material = (DynamicObject) model.getValue("material");
		boolean isNotEmptyModelNum = material != null
				&& StringUtils.isNotEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] { "model" });
	}
}
