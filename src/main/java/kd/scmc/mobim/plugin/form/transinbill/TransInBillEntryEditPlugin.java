/*
 * Drives the mobile entry edit page. It lists the model fields the page binds, registers the same
 * change handlers as the bill editor, and narrows the warehouse and location F7 lookups. The
 * warehouse lookup needs an org and the location lookup needs a warehouse; without them the picker
 * is cancelled. After a new entry is created, or after the user pages to the previous or next
 * entry, the model field is shown only when the material's master has a model number.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.handler.TransAmountPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransInBillEntryEditPlugin extends MobImBillEntryEditPlugin implements BeforeF7SelectListener, ITransInBillPagePlugin, IMobBillEditable {

	/**
	 * Field keys returned by getFieldKeys. Unlike the entry view page, this list includes org,
	 * which the warehouse lookup reads from the model.
	 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "org", "pcentitykey", "material", "qty", "unit", "warehouse", "location", "invscheme", "lotnumber", "producedate",
			"expirydate" };

	/**
	 * Fields whose F7 pickers are hooked through FormUtils.addF7Listener, so that beforeF7Select
	 * can filter them.
	 */
	private static final String[] F7_FIELD_KEYS = new String[] { "location", "warehouse" };

	public TransInBillEntryEditPlugin() {
		this.registerPropertyChangedHandler(new InventoryChangedHandler());
		this.registerPropertyChangedHandler(new TransAmountPropertyChangedHandler());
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
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The material may already be filled when a new entry is created, so visibility is set
		// here and not left at the form default.
		setModelNumVisible();
	}

	@Override
	protected void goPreviousOrGoNext(String key) {
		super.goPreviousOrGoNext(key);
		// Paging changes the current entry and so its material, which means the check has to run
		// again.
		setModelNumVisible();
	}

	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		DynamicObject material = (DynamicObject) model.getValue("material");
		// A material whose master modelnum is null or empty hides the model field, and no material
		// at all hides it too.
		Boolean isNotEmptyModelNum = material != null && !StringUtils.isEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] { "model" });
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		IDataModel model = this.getModel();
		String fieldKey = e.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		switch (fieldKey) {
			case "warehouse":
				DynamicObject org = (DynamicObject) model.getValue("org");
				// Without an org there is no scope for warehouses, so the picker is not opened.
				if (org == null) {
					e.setCancel(true);
					break;
				}
				Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(this.getPcEntityKey(), org, showParameter);
				// When the isolation helper returns false, the fallback below limits the list to
				// the org's warehouses.
				commonWareHouseFilter(result, Long.valueOf(org.getPkValue().toString()), showParameter);
				break;
			case "location":
				DynamicObject warehouse = (DynamicObject) getModel().getValue("warehouse");
				if (warehouse == null) {
					e.setCancel(true);
					break;
				}
				commonLocationFilter(warehouse, showParameter);
				break;
			default:
				break;
		}
	}

	private void commonWareHouseFilter(Boolean result, Long orgId, ListShowParameter showParameter) {
		// Fallback filter that lists only the warehouse ids WarehouseHelper returns for the org.
		if (!result) {
			Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(orgId);
			showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
		}
	}

	private void commonLocationFilter(DynamicObject warehouse, ListShowParameter showParameter) {
		// The location choices come from the selected warehouse's own entryentity rows, not from a
		// separate query.
		DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
		List<Long> ids = getLoactionIds(locationCol, "location");
		// For a warehouse with no location rows the id list is empty, and the in filter is built
		// from it as is.
		QFilter qFilter = new QFilter("id", "in", ids);
		showParameter.getListFilterParameter().setFilter(qFilter);
	}

	private List<Long> getLoactionIds(DynamicObjectCollection locationCol, String locationkey) {
		List<Long> ids = new ArrayList<>();
		// A null or empty collection gives an empty list rather than null.
		if (locationCol == null || locationCol.size() == 0) {
			return ids;
		}
		for (DynamicObject locDym : locationCol) {
			DynamicObject location = locDym.getDynamicObject(locationkey);
			// Each row's location primary key is converted through its string form to a Long.
			ids.add(Long.valueOf(location.getPkValue().toString()));
		}
		return ids;
	}
}
