/*
 * Edits a single entry of the other-outbound bill on mobile. The constructor and registerListener
 * attach field-change handlers and F7 listeners. beforeF7Select narrows lookup choices using the
 * cached PC bill and the current row index. After new data is created, fields are locked on
 * pushed-down bills, and the model field is shown only when the material has a model number. That
 * check runs again when the godownuo or goupop control is clicked.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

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
import kd.scmc.mobim.plugin.form.handler.QuantityBiggerThanZeroHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryExpirationDateChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 其他出库单出库信息编辑界面
 *
 */
public class OtherOutBillEntryEditPlugin extends MobImBillEntryViewPlugin
		implements BeforeF7SelectListener, IOtherOutBillPagePlugin, IMobBillEditable {

	/* 结存业务类型:688865858117916672 */
	private final static long INVCOUNT_BIZTYPE = 688865858117916672L;
	private static final String BILLENTRY = "billentry";
	private static final String BILLENTRY_LK = "billentry_lk";

	public OtherOutBillEntryEditPlugin() {

		this.registerPropertyChangedHandler(new QuantityBiggerThanZeroHandler());
		// 注册存货字段值改变处理器
		this.registerPropertyChangedHandler(new InventoryChangedHandler());
		// 注册结算币字段值改变处理器
		this.registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		// 注册其他出库单整单变化时字段值处理器
        this.registerPropertyChangedHandler(new ImBillChangedHandler());

	}

	/* 注册字段实体 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "pcentitykey", "material", "qty", "unit",
			"warehouse", "location", "biztype", "producedate", "expirydate", "lotnumber", "invscheme" };
	/* 注册F7字段 */
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse", "location", "material" };

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 添加F7字段监听与绑定数据包字段监听
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// 注册失效日期字段值改变处理器
		this.registerPropertyChangedHandler(new ImBillEntryExpirationDateChangeHandler(this.getView(), this.getPcEntityKey()));
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Locking runs before the visibility check; both only read values already held by the
		// model.
		this.setEnableByInventory();
		this.setModelNumVisible();
	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		// 返回MODEL_FIELD_KEYS
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	public void beforeF7Select(BeforeF7SelectEvent evt) {
		MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(this.getView());
		DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		String pcEntityKey = this.getPcEntityKey();
		IPageCache pageCache = this.getView().getPageCache();
		// The page cache entry "row" must hold an integer string or parseInt throws; the selector
		// combines this row with the cached PC bill to filter the lookup.
		int rowIndex = Integer.parseInt(pageCache.get("row"));
		selector.beforeF7Select(evt, pcEntityKey, rowIndex, bill);
	}

	/**
	 * On count-generated pushed-down bills, quantity, warehouse and location are locked; any
	 * pushed-down bill also has material locked, whatever its business type.
	 */
	public void setEnableByInventory() {
		DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztype");
		// 是否通过下推生成的单据
		boolean isDraw = this.isDrawByBotp();
		if (isDraw && bizType != null) {
			// Unboxing cast: the primary key must be a Long.
			long bizTypeId = (long) bizType.getPkValue();
			if (INVCOUNT_BIZTYPE == bizTypeId) {
				// 实现逻辑: 将出库数量、仓库、仓位字段设置为不可编辑
				this.getView().setEnable(false, "qty");
				this.getView().setEnable(false, "warehouse");
				this.getView().setEnable(false, "location");
				this.getView().setEnable(false, "location");
			}
		}

		if (isDraw) {
			this.getView().setEnable(Boolean.valueOf(false), new String[] { "material" });
		}
	}

	/**
	 * 页面单据是否由下推生成
	 * 
	 * @return
	 */
	private boolean isDrawByBotp() {
		// A bill counts as pushed down when its first billentry row has at least one billentry_lk
		// link record; a missing or empty entry collection gives false, and only the first row is
		// checked.
		DynamicObject bill = this.getBill();
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection(this.getEntryName());
		if (entrys == null || entrys.isEmpty()) {
			return false;
		}
		DynamicObject entry = entrys.get(0);
		DynamicObjectCollection linkColl = entry.getDynamicObjectCollection(this.getEntryLinkName());
		return linkColl != null && !linkColl.isEmpty();
	}

	private String getEntryName() {
		return "billentry";
	}

	private String getEntryLinkName() {
		return "billentry_lk";
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		// Clicking either control refreshes the model field's visibility from the current
		// material.
		if ("godownuo".equals(key) || "goupop".equals(key)) {
			this.setModelNumVisible();
		}
	}

	/**
	 *  设置型号字段的可见性:
	 *  当存货为无型号的时候型号字段隐藏
	 *  无型号的判断逻辑:存货基本信息存货扩展信息隐藏"型号"字段
	 */
	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		// Example: a material whose master has modelnum "X1" shows the model field; a null
		// material or an empty modelnum hides it.
		DynamicObject material = (DynamicObject)model.getValue("material");
		boolean isNotEmptyModelNum = material != null && StringUtils.isNotEmpty(
				material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, "model");
	}
}
