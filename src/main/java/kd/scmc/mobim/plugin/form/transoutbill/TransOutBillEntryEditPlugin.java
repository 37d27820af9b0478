/*
 * Plugin for the form that edits a single entry row of a transfer-out bill. It registers the same
 * inventory, amount and bill change handlers as the bill editor, plus an expiry-date handler when
 * listeners are registered. It shows the model field only when the chosen material's master has a
 * model number, and checks this again after data creation and after moving to the previous or next
 * row. Before the warehouse, location and material pickers open, it narrows them or cancels them.
 * Warehouses are filtered by the org on the parent view, locations by the chosen warehouse's rows,
 * and materials through a shared selector.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.TransAmountPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryExpirationDateChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransOutBillEntryEditPlugin extends MobImBillEntryEditPlugin implements BeforeF7SelectListener, ITransOutBillPagePlugin, IMobBillEditable {
	
	/**
	 * Field keys returned by getFieldKeys for this entry model.
	 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "pcentitykey", "material", "qty", "unit", "warehouse", "location",
			"invscheme", "lotnumber", "producedate", "expirydate" };

	/**
	 * Fields whose F7 picker events reach beforeF7Select through the listener added in
	 * registerListener.
	 */
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse", "location", "material" };

	public TransOutBillEntryEditPlugin() {
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new TransAmountPropertyChangedHandler());
		registerPropertyChangedHandler(new ImBillChangedHandler());
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setModelNumVisible();
	}
	
	@Override
	protected void goPreviousOrGoNext(String key) {
		super.goPreviousOrGoNext(key);
		setModelNumVisible();
	}
	
	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		DynamicObject material = (DynamicObject) model.getValue("material");
		// True only when a material is set and its master's modelnum is non-empty; a null material
		// hides the model field.
		Boolean isNotEmptyModelNum = material != null
				&& !StringUtils.isEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] {"model"});
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// This handler takes the current view and the PC entity key as arguments.
		registerPropertyChangedHandler(new ImBillEntryExpirationDateChangeHandler(getView(), getPcEntityKey()));
	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		// Keys other than the three in F7_FIELD_KEYS fall through to default and leave the picker
		// unchanged.
		switch (fieldKey) {
		case "warehouse":
			beforeSelectWareHouse(evt);
			break;
		case "location":
			beforeSelectLocation(evt);
			break;
		case "material":
			MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(getView());
			DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
			String pcEntityKey = getPcEntityKey();
			IPageCache pageCache = getView().getPageCache();
			// The page cache must hold the current row index under "row"; a missing or non-numeric
			// value makes parseInt throw.
			int rowIndex = Integer.parseInt(pageCache.get("row"));
			selector.beforeF7Select(evt, pcEntityKey, rowIndex, bill);
			break;
		default:
			break;
		}
	}

	private void beforeSelectWareHouse(BeforeF7SelectEvent e) {
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// The org is read from the parent view's model, not from this entry form.
		IDataModel model = this.getParentView().getModel();
		DynamicObject org = (DynamicObject) model.getValue("org");
		// Without an org the warehouse picker does not open.
		if (org == null) {
			e.setCancel(true);
		} else {
			Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(this.getPcEntityKey(), org, showParameter);
			// When the isolation helper returns FALSE, the list falls back to all warehouse IDs of
			// the org; TRUE or null keeps whatever filter the helper set.
			if (Boolean.FALSE.equals(result)) {
				// The org primary key is converted to Long through its string form.
				Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
			}
		}
	}

	private void beforeSelectLocation(BeforeF7SelectEvent e) {
		IDataModel model = this.getModel();
		// The warehouse comes from this entry form's own model, so a location can only be picked
		// after a warehouse.
		DynamicObject warehouse = (DynamicObject) model.getValue("warehouse");
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		if (warehouse == null) {
			e.setCancel(true);
		} else {
			// Each warehouse entry row must carry a non-null location, or the mapping throws; for
			// example, rows with locations 101 and 102 give ids [101, 102].
			DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
			List<Long> ids = new ArrayList<>();
			if (locationCol != null && !locationCol.isEmpty()) {
				ids = locationCol.stream()
						.map(dynamicObject -> Long.valueOf(dynamicObject.getDynamicObject("location").getPkValue().toString()))
						.collect(Collectors.toList());
			}
			// With no location rows, ids stays empty and the filter still applies with an empty id
			// list.
			QFilter qFilter = new QFilter("id", "in", ids);
			showParameter.getListFilterParameter().setFilter(qFilter);
		}
	}

}
