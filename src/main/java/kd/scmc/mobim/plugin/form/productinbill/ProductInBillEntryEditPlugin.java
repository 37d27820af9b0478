/*
 * Drives the mobile edit page for one product-in bill entry row. The constructor registers four
 * property-changed handlers, and registerListener adds the expiry-date handler once the view
 * exists. After new data the qty column is coloured by whether the cached bill is an inverse bill,
 * and a helper sets the material field's enabled state; after binding, VisibleAbilityHelper sets
 * field visibility. Lookups on warehouse, location and material go through MobImBillBeforeF7Select
 * with the row index held in the page cache, and the "materialLifeDate" confirmation writes or
 * clears the row's expiry and produce dates.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.mobim.common.utils.BotpUtils;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.mobim.plugin.form.handler.QuantityBiggerThanZeroHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.handler.WarehouseChangeResetLocationHandler;
import kd.scmc.mobim.plugin.form.handler.productinbill.ProductInBillChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryExpirationDateChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class ProductInBillEntryEditPlugin extends EntryEditTplPlugin
	implements BeforeF7SelectListener, IProductInBillPagePlugin, IMobBillEditable {

	public ProductInBillEntryEditPlugin() {
		registerPropertyChangedHandler(new QuantityBiggerThanZeroHandler());
		registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		registerPropertyChangedHandler(new ProductInBillChangedHandler());
		registerPropertyChangedHandler(new WarehouseChangeResetLocationHandler());
	}

	/**
	 * Keys returned by getFieldKeys; Arrays.asList gives a fixed-size list backed by this shared
	 * array, so callers cannot add or remove keys through it.
	 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "material", "unit", "qty", "warehouse", "location",
			"lotnumber", "billid", "pcentitykey", "producedate", "expirydate", "invscheme", "org" };
	/**
	 * Only these fields get this plugin as their F7 listener in registerListener, so
	 * beforeF7Select runs for no other field.
	 */
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse", "location", "material" };
	// 设置了整个界面的列的背景颜色
	private static final String[] QTY_TYPE_FIELDS = new String[] { "qty" };

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// The handler needs the view and the bill's entity key, so it is created here instead of
		// in the constructor.
		registerPropertyChangedHandler(new ImBillEntryExpirationDateChangeHandler(getView(), getPcEntityKey()));
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setColumnsColor();
		// 红字根据上游单据，设置明细物料不可修改
		IFormView pcEntityStorageView = this.getPcEntityStorageView();
		String pcEntityKey = this.getPcEntityKey();
		IFormView view = this.getView();
		// Only the material field is passed to the helper here, together with the storage view and
		// entity key it needs to look up the bill.
		BotpUtils.setEnableByBotp(view, pcEntityStorageView, pcEntityKey, "material");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//根据info的界面控件和数据初始化view的界面控件
		VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(this.getView(), this.getModel());
		visibleAbilityHelper.setVisibleAbility();

	}

	
	
	/**
	 * 设置列表中的列背景颜色
	 */
	private void setColumnsColor() {
		IFormView view = this.getView();
		// The inverse check reads the bill from the entity cache, so the colour follows the cached
		// bill rather than this entry form's model.
		boolean isInverseBill = isInverseBill();
		InverseBillHelper.setHeadColumsColor(view, QTY_TYPE_FIELDS, isInverseBill);
	}

	/**
	 * 判断是否为红字单据
	 */
	private boolean isInverseBill() {
		return InverseBillHelper.judgeIsInverseBillByPcEntity(EntityCacheHelper.getPcEntityFromCache(this));
	}

	public String getEntryEntity() {
		return "entryentity";
	}

	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// A new selector is built for each lookup, so no selector state carries over between F7
		// opens.
		MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(getView());
		DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		String pcEntityKey = this.getPcEntityKey();
		IPageCache pageCache = this.getView().getPageCache();
		// The edited row is read as text from the page cache key "row", so that key must hold a
		// decimal integer such as "2" before any F7 opens; that row, the entity key and the cached
		// bill are what the selector filters with.
		int rowIndex = Integer.parseInt(pageCache.get("row"));
		selector.beforeF7Select(evt, pcEntityKey, rowIndex, bill);
	}
	@Override
	public void confirmCallBack(final MessageBoxClosedEvent e) {
		// The base callback runs first; only the "materialLifeDate" id is handled here, and any
		// other id gets no extra work.
		super.confirmCallBack(e);
		final String callBackId = e.getCallBackId();
		final MessageBoxResult result = e.getResult();

		switch (callBackId) {
		case "materialLifeDate":
			materialDateChangedConfirmCallBack(result, e.getCustomVaule());
			break;
		}
	}

	
	/**
	 * 物料有效日变动弹出框处理回调
	 * 
	 * @param result
	 *            弹框结果
	 * @param customValue
	 *            变动后的日期及行号
	 */
	private void materialDateChangedConfirmCallBack(final MessageBoxResult result, final String customValue) {
		// The custom value is JSON carrying newExpiryDate and newProduceDate as short date strings
		// plus changedRowIndex.
		final Map<String, Object> dateChangedConfirmMap = SerializationUtils.fromJsonString(customValue, Map.class);
		final Date newExpiryDate = DateUtils
				.parseShortDate((String) dateChangedConfirmMap.get("newExpiryDate"), false);
		final Date newProduceDate = DateUtils
				.parseShortDate((String) dateChangedConfirmMap.get("newProduceDate"), false);
		// The cast from Object to int only succeeds when the JSON number arrives as an Integer.
		final int changedRowIndex = (int) dateChangedConfirmMap.get("changedRowIndex");
		// Any answer other than Yes counts as declined: for example No writes null into both
		// expirydate and producedate on row changedRowIndex, while Yes writes the two parsed
		// dates.
		final boolean confirmed = MessageBoxResult.Yes.equals(result);
		// The dates are set on the cached bill's entry at the changed row through the helper, not
		// on this form's own model.
		DataChangedHandlerHelper.setEntryValueManual(this, this.getPcEntityKey(), changedRowIndex,
				(pcEntityFromCache, changedEntry) -> {
					changedEntry.set("expirydate", confirmed ? newExpiryDate : null);
					changedEntry.set("producedate", confirmed ? newProduceDate : null);
				});
	}

}
