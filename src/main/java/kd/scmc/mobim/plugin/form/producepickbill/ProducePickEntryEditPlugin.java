/*
 * Edit page for a single production pick bill row. It registers the same three change handlers as
 * the bill page and routes field changes to the row whose index is cached under row. It shows the
 * serial-number panel only when the row material has enableserial set. The panel and the vectorap
 * control check the row and open the serial-number editor for that row of the cached bill; closing
 * the editor refreshes the view. Warehouse lookup is limited to the organization's warehouses, and
 * other lookup fields go through the shared bill selector.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.handler.producepick.ProducePickBillChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 领料单分录编辑页面
 *
 */
public class ProducePickEntryEditPlugin extends MobImBillEntryEditPlugin {

	/**
	 * The first two keys open the serial editor; a click on the last two only recomputes
	 * visibility and refreshes the view.
	 */
	private static final String SNFLEX = "snflex";
	private static final String VECTOR_AP = "vectorap";
	private static final String GODOWNOP = "godownuo";
	private static final String GOUPOP ="goupop";



	public ProducePickEntryEditPlugin() {
		super();
		// 库存状态字段值改变
		registerPropertyChangedHandler(new ProducePickBillChangedHandler());
		registerPropertyChangedHandler(new InventoryChangedHandler());
        registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(SNFLEX,VECTOR_AP);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		handleVisible();
	}

	private void handleVisible() {
		Object material = this.getModel().getValue("material");
		// A new row may have no material; the panel is shown only when the material exists and
		// enableserial is set.
		boolean isEnableSerial = material != null && ProducePickEntryEditPlugin.isEnableSerial((DynamicObject) material);
		this.getView().setVisible(isEnableSerial, SNFLEX);
	}

	@Override
	public List<String> getFieldKeys() {
		// The parent's keys are copied into a new list before the production bill, sendable
		// quantity and base unit are added, so additions never touch the parent's list.
		List<String> fieldKeys = super.getFieldKeys();
		List<String> keys = new ArrayList<>(8);
		keys.addAll(fieldKeys);
		keys.add("manubill");// 生产单据
		keys.add("cansendqty"); // 可发数量
		keys.add("baseunit");// 计量单位
		return keys;
	}

	@Override
	public void click(EventObject e) {
		// The model is in init mode while the parent handles the click, so the values it shows
		// raise no change events.
		this.getModel().beginInit();
		super.click(e);
		this.getModel().endInit();
		Control c = (Control) e.getSource();

		String key = c.getKey();
		switch (key) {
			case SNFLEX:
			case VECTOR_AP:
				this.goSnEdit();
				break;
			case GODOWNOP:
			case GOUPOP:
				// Visibility is recomputed before the full view refresh, so the refresh shows the
				// values set during the click.
				this.handleVisible();
				this.getView().updateView();
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String fieldKey = e.getProperty().getName();

		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// For warehouse, an empty org cancels the lookup; otherwise both the org's base-data
		// filter and an id filter built from WarehouseHelper's warehouse ids are added to the
		// list.
		if ("warehouse".equals(fieldKey)) {
			DynamicObject org = (DynamicObject) this.getModel().getValue("org");
			if (org == null) {
				e.setCancel(true);
				return;
			}

			Long[] warehouseids = WarehouseHelper.getAllWarehouseIDs((Long) org.getPkValue());

			QFilter qfilter = new QFilter("id", "in", warehouseids);

			QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_warehouse", (Long) org.getPkValue());
			showParameter.getListFilterParameter().getQFilters().add(baseDataFilter);
			showParameter.getListFilterParameter().getQFilters().add(qfilter);
		} else {
			// Other fields use the shared selector with the cached bill and the row index cached
			// under row, so the page must hold a row value.
			MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(this.getView());
			DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
			String pcEntityKey = getPcEntityKey();
			IPageCache pageCache = this.getView().getPageCache();
			int rowIndex = Integer.parseInt(pageCache.get("row"));
			selector.beforeF7Select(e, pcEntityKey, rowIndex, bill);
		}
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// The parent is not called; the change is dispatched through the registered handlers to
		// the cached row.
		int row = Integer.parseInt(this.getPageCache().get("row"));
		// 调用行修改值
		DataChangedHandlerHelper.onEntryPagePropertyChanged(this, propertyChangedHandler, e, row);
	}

	private void goSnEdit() {

		// Uses the parent's getBill and the row cached under row. The checks match the bill page's
		// scan button, except that bill status is not checked here.
		DynamicObject bill = getBill();
		Object pkValue = bill.getPkValue();
		String billtype = bill.getDataEntityType().getName();
		String entryName = "billentry";
		DynamicObject org = getBillMainOrg(bill, billtype);
		String row = this.getPageCache().get("row");
		int index = Integer.parseInt(row);
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryName);
		DynamicObject entry = entrys.get(index);
		DynamicObject material = entry.getDynamicObject("material");
		DynamicObject baseUnit = entry.getDynamicObject("baseunit");
		BigDecimal baseQty = entry.getBigDecimal("baseqty");
		IFormView view = this.getView();
		if (material == null) {
			view.showTipNotification(ResManager.loadKDString("当前物料为空，请先选择物料。",
					"MaterialIsNull",
					"scmc-mobim-form"));
			return;
		}
		if (!isEnableSerial(material)) {
			view.showTipNotification(ResManager.loadKDString("当前物料未启用序列号管理，无法处理序列号。",
					"UnEnableSerialCanNotHandleSerialNumber",
					"scmc-mobim-form"));
			return;
		}
		if (baseUnit == null) {
			view.showTipNotification(ResManager.loadKDString("当前计量单位为空，请先选择计量单位。",
					"UnitIsNull",
					"scmc-mobim-form"));
			return;
		}
		Object entryid = entry.getPkValue();
		Map<String, Object> param = new HashMap<>(16);
		param.put("material", material.getPkValue());
		param.put("unit", baseUnit.getPkValue());
		// baseqty is passed with the fraction dropped, so 3.5 gives 3.
		param.put("qty", baseQty.intValue());
		param.put("billid", pkValue);
		param.put("billtype", billtype);
		param.put("entryid", entryid);
		param.put("entrykey", entryName);
		param.put("invorg", org != null ? org.getPkValue() : null);
		MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
		// The editor closes with snclose, which makes closedCallBack refresh the whole view.
		billShowParameter.setCloseCallBack(new CloseCallBack(this, "snclose"));
		billShowParameter.setFormId("mobim_serialnumberedit");
		billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		billShowParameter.setCustomParams(param);
		this.getView().showForm(billShowParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if (StringUtils.equals(closedCallBackEvent.getActionId(), "snclose")) {
			this.getView().updateView();
		}
	}

	private static boolean isEnableSerial(DynamicObject material) {
		if (material == null) {
			return false;
		}
		return material.getBoolean("enableserial");
	}

	/**
	 * For im_transdirbill the inventory organization is outorg; for other bill types it is org.
	 */
	private static DynamicObject getBillMainOrg(DynamicObject bill, String billtype) {
		DynamicObject org;
		if ("im_transdirbill".equals(billtype)) {
			org = bill.getDynamicObject("outorg");
		} else {
			org = bill.getDynamicObject("org");
		}
		return org;
	}
}
