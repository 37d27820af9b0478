/*
 * Drives the mobile edit page for one count-bill entry row, opened either from the bill's own edit
 * page or from a scan page whose rows point back to bill entries through "parentseq". getRow and
 * getVisitingContext turn the page cache "row" into the matching bill entry index, and the enable,
 * visibility and F7 logic then read that row. Field changes go first to the registered change
 * handlers with the resolved row, then to a local switch that updates visibility, the unit labels
 * and enable state. Which fields are editable depends on whether the bill entry's "sourceflag"
 * marks it as an added row.
 */
package kd.scmc.mobim.plugin.form.countbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.im.business.helper.MaterialHelper;
import kd.scmc.im.business.helper.OwnerHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.mobim.common.utils.PageUpdateUtils;
import kd.scmc.mobim.plugin.form.handler.WarehouseChangeResetLocationHandler;
import kd.scmc.mobim.plugin.form.handler.countbill.CountBillChangeHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class CountBillEntryEditPlugin extends EntryEditTplPlugin
		implements BeforeF7SelectListener, ICountBillPagePlugin, IMobBillEditable {


	/**
	 * Both handlers are run by DataChangedHandlerHelper at the start of propertyChanged, before
	 * the local switch reacts to the same change.
	 */
	public CountBillEntryEditPlugin() {
		registerPropertyChangedHandler(new CountBillChangeHandler());
		registerPropertyChangedHandler(new WarehouseChangeResetLocationHandler());
	}

	/**
	 * Every one of these keys is disabled in handleEnable before a subset is re-enabled, and the
	 * same list is returned by getFieldKeys.
	 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "material", "unit", "qty", "warehouse", "location",
			"lotnumber", "billid", "pcentitykey", "org", "adjustqty", "qtyacc", "gainqty", "lossqty", "ownertype",
			"keepertype", "invtype", "invstatus", "keeper", "owner" };
	/**
	 * All three keys are handled by the switch in beforeF7Select; adding a key here without a case
	 * there leaves its F7 list unfiltered.
	 */
	private static final String[] F7_FIELD_KEYS = new String[] { "warehouse", "location", "owner" };

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration beforeF7Select never fires for the warehouse, location and
		// owner fields.
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Visibility, enable state and unit labels are set before the keeper and owner values are
		// shown for the row that getRow resolves.
		setVisibleAbility();
		handleEnable();
		setUnit();
		String[] fields = new String[] {
				"keeper" , "owner"
		};
		String pcEntryName = getPcEntryName();
		IPageCache pageCache = this.getView().getPageCache();
		int row = getRow(pageCache);
		PageUpdateUtils.showEntryMulPropValue(this.getView(), this, pcEntryName, fields, row);


	}

	/**
	 * 获取行
	 */
	public int getRow(IPageCache pageCache){
		// The page cache must hold "row" as an integer string, otherwise parseInt throws; on a
		// scan page this value indexes the scan rows, not the bill entries.
		int row = Integer.parseInt(pageCache.get("row"));
		//如果是在扫描界面打开的页面
		if(!this.isFormMainEditPage()){
			// parentseq is a 1-based entry sequence, so parentseq 3 on the scan row gives bill
			// entry index 2.
			row = (int) this.getParentView().getModel().getValue("parentseq",row) -1;
		}
		return  row;
	}

	@Override
	public IFormView getPcEntityStorageView() {
		if (isFormMainEditPage()) {
			return super.getPcEntityStorageView();
		}
		// The scan page is this page's parent, so the count bill that holds the entries is one
		// level further up.
		return this.getParentView().getParentView();
	}

	@Override
	public VisitingContext getVisitingContext() {
		if (isFormMainEditPage()) {
			return super.getVisitingContext();
		}
		// 如果是扫描界面进入的表单，则需要‘适配’当前的访问entry index
		VisitingContext visitingContext = new VisitingContext();

		// The visiting index here addresses the scan page's rows; it is mapped to a bill entry by
		// matching sequence numbers below.
		int visitingEntryIndex = EntityCacheHelper.getVisitingEntryIndex(this.getView());
		// 父页面：扫描界面
		Integer parentseq = (Integer) this.getParentView().getModel().getValue("parentseq", visitingEntryIndex);
		// 根页面：盘点单
		IFormView pcEntityStorageView = this.getPcEntityStorageView();
		DynamicObjectCollection billentry = pcEntityStorageView.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");

		// If no entry's seq equals parentseq the index stays 0, and if several match the last one
		// wins; parentseq must not be null, because comparing it with an int unboxes it.
		int index = 0;
		for (int i = 0; i < billentry.size(); ++i) {
			// 取与父页面 parentseq 一致的分录
			int seq = (int) (billentry.get(i).get("seq"));
			if(seq == parentseq){
				index = i;
			}
		}

		visitingContext.addEntryMappingIndex(new EntryMappingIndex(getPcEntryName(), index));
		return visitingContext;
	}

	private boolean isFormMainEditPage() {
		// Only a parent of type "mobim_scancontent" counts as the scan page; every other parent is
		// treated as the main edit page.
		String parentName = this.getView().getParentView().getModel().getDataEntityType().getName();
		if ("mobim_scancontent".equals(parentName)) {
			return false;
		}
		return true;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		int row = getRow(getPageCache());
		// Change handlers run on every change, before the thread-local check below can skip the
		// local reactions.
		DataChangedHandlerHelper.onEntryPagePropertyChanged(this, propertyChangedHandler, e,row);
		ChangeData[] valueSet = e.getChangeSet();
		Object newValue = valueSet[0].getNewValue();
		Boolean triggerChangeEventLocal = (Boolean) DataChangeHelper.triggerChangeEventLocal.get();
		// Local reactions are skipped only when the flag is explicitly FALSE; null or TRUE lets
		// them run.
		if (triggerChangeEventLocal != null && ! triggerChangeEventLocal.booleanValue()) {
			return;
		}
		String key = e.getProperty().getName();
		switch (key) {
		case "material":
			changeMaterial(newValue);
			break;
		case "qty":
		case "qtyacc":
			changQty();
			break;
		case "warehouse":
			changeWarehouse(newValue);
			break;
		case "ownertype":
			changeOwnerAndKeeperType(newValue, "owner");
			break;
		case "keepertype":
			changeOwnerAndKeeperType(newValue, "keeper");
			break;
		default:
			break;
		}

	}

	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// The organization comes from the parent page's model, not from this entry row.
		DynamicObject org = (DynamicObject) this.getView().getParentView().getModel().getValue("org");
		switch (key) {
		case "owner":
			handleOwnerF7SelectEvent(showParameter, org);
			break;
		case "warehouse":
			handleWarehouseF7SelectEvent(showParameter, org);
			break;
		case "location":
			handleLocationF7SelectEvent(showParameter);
			break;
		default:
			break;
		}

	}

	private void handleLocationF7SelectEvent(ListShowParameter showParameter) {
		DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
		// With no warehouse chosen the user gets a tip and the location list is opened without a
		// filter.
		if (warehouse == null) {
			this.getView().showTipNotification(
					CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getSELECT_WAREHOUSE(), new Object[] { new String[0] }));
		} else {
			DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
			List<Long> ids = getLocationIds(locationCol);
			// An empty location entry list gives a filter of "id in" an empty list rather than no
			// filter.
			QFilter qFilter1 = new QFilter("id", "in", ids);
			showParameter.getListFilterParameter().setFilter(qFilter1);
		}
	}

	private List<Long> getLocationIds(DynamicObjectCollection locationCol) {
		List<Long> ids = new ArrayList<Long>();
		if (locationCol == null || locationCol.size() == 0) {
			return ids;
		}
		for (DynamicObject locDym : locationCol) {
			DynamicObject location = locDym.getDynamicObject("location");
			ids.add(Long.valueOf(String.valueOf(location.getPkValue())));
		}
		return ids;
	}

	private void handleWarehouseF7SelectEvent(ListShowParameter showParameter, DynamicObject org) {
		// When the isolation helper returns false, the list falls back to the organization's
		// warehouses that have finished initialization.
		Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter("im_invcountbill", org, showParameter);
		if (!result) {
			Long[] allFinishInitWarehouseIDs = WarehouseHelper.getAllFinishInitWarehouseIDs((Long) org.getPkValue());
			showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allFinishInitWarehouseIDs));
		}

	}

	private void handleOwnerF7SelectEvent(ListShowParameter showParameter, DynamicObject org) {
		Object ownerTypeObj = this.getModel().getValue("ownertype");
		String ownerType = String.valueOf(ownerTypeObj);
		// Customer and supplier owner types get no owner filter; any other type filters by the
		// owners allowed for the organization and bill type.
		switch (ownerType) {
		case "bd_customer":
		case "bd_supplier":
			return;
		}
		IPageCache pageCache = this.getPcEntityStorageView().getPageCache();
		// billtype comes from the count bill page's cache and must parse as a Long.
		String billType = pageCache.get("billtype");
		ArrayList<Object> array = OwnerHelper.getOwners((Long) org.getPkValue(), Long.valueOf(billType));
		// An empty owner list leaves the F7 list unfiltered instead of showing nothing.
		if (!array.isEmpty()) {
			QFilter ownerFilter = new QFilter("id", "in", array);
			showParameter.getListFilterParameter().setFilter(ownerFilter);
		}
	}

	private void changeOwnerAndKeeperType(Object newValue, String field) {
		// For "bos_org" the field may be disabled by dealOwnerAndKeeper; any other type re-enables
		// the field.
		if ("bos_org".equals(newValue)) {
			DynamicObject org = (DynamicObject) this.getView().getParentView().getModel().getValue("org");
			dealOwnerAndKeeper(org, field);
		} else {
			this.getView().setEnable(Boolean.valueOf(true), new String[]{field});
		}

	}

	private void dealOwnerAndKeeper(DynamicObject org, String field) {
		String typeField = "ownertype";
		if ("keeper".equals(field)) {
			typeField = "keepertype";
		}
		Object type = this.getModel().getValue(typeField);
		// Only the keeper is disabled, and only while its type is "bos_org"; an owner field's
		// enable state is left as it was.
		if ("bos_org".equals(type) && "keeper".equals(field))
				this.getView().setEnable(Boolean.valueOf(false), new String[]{field});
	}


	private void changeWarehouse(Object newValue) {
		// Location is hidden first so that clearing the warehouse, or picking one with
		// isopenlocation false, keeps it hidden.
		this.getView().setVisible(false, new String[] { "location" });
		if (newValue != null) {
			boolean isOpenLocation = ((DynamicObject) newValue).getBoolean("isopenlocation");
			this.getView().setVisible(isOpenLocation, new String[] { "location" });
		}

	}

	private void changeMaterial(Object newValue) {
		// Clearing the material leaves the unit labels and visibility as they were.
		if (newValue != null) {
			setUnit();
			setVisibleAbility();
		}
	}

	private void changQty() {

		Object materialInvInfo = this.getModel().getValue("material");
		if (materialInvInfo == null) {
			// Editing qty or qtyacc without a material, or with one MaterialHelper cannot resolve,
			// throws a business exception before the visibility refresh.
			throw new KDBizException(
					ResManager.loadKDString("请先选择物料信息", "CountBillEntryEditPlugin_0", "scmc-mobim-form", new Object[0]));
		}

		DynamicObject material = MaterialHelper.getMaterialByMatBiz((DynamicObject) materialInvInfo);
		if (material == null) {
			throw new KDBizException(
					ResManager.loadKDString("请先选择物料信息", "CountBillEntryEditPlugin_0", "scmc-mobim-form", new Object[0]));
		}
		setVisibleAbility();

	}


	private void setUnit() {
		Label adjustLabel = (Label) this.getControl("adjustqtyunit");
		Label gainLabel = (Label) this.getControl("gainqtyunit");
		Label accLabel = (Label) this.getControl("qtyaccunit");
		Label lossLabel = (Label) this.getControl("lossqtyunit");
		List<Label> labels = new ArrayList<Label>(4);
		labels.add(adjustLabel);
		labels.add(gainLabel);
		labels.add(accLabel);
		labels.add(lossLabel);
		Object unit = this.getModel().getValue("unit");
		// Labels are blanked first so that a cleared unit leaves no stale unit name behind.
		CountBillHelper.setUnit("", labels);
		if (unit != null) {
			String name = ((DynamicObject) unit).getString("name");
			CountBillHelper.setUnit(name, labels);
		}
	}

	private void handleEnable() {
		boolean isAdd = isAddEntry();
		// All model fields are disabled, then added rows get the add list and existing rows get
		// only qty.
		this.getView().setEnable(Boolean.FALSE, MODEL_FIELD_KEYS);
			if (isAdd) {
				List<String> addModifyFieldKeys = getAddModifyFieldKeys();
				this.getView().setEnable(Boolean.TRUE, addModifyFieldKeys.toArray(new String[0]));
			} else {
				List<String> modifyFieldKeys = this.getModifyFieldKeys();
				this.getView().setEnable(Boolean.TRUE, modifyFieldKeys.toArray(new String[0]));
			}
	}

	private boolean isAddEntry() {
		boolean isAdd = false;
		IFormView view = this.getPcEntityStorageView();
		// The row index from getRow must be in range for the cached count bill's entries; a
		// "sourceflag" of "1" marks a row as added.
		DynamicObject pcBill = EntityCacheHelper.getPcEntityFromCache(view, "im_invcountbill");
		String pcEntryName = getPcEntryName();
		DynamicObjectCollection collection = pcBill.getDynamicObjectCollection(pcEntryName);
		int row = getRow(getPageCache());
		DynamicObject entry = collection.get(row);
		String isAddFlag = "1";
		String sourceFlag = entry.getString("sourceflag");
		if (isAddFlag.equals(sourceFlag)) {
			isAdd = true;
		}
		return isAdd;
	}

	private void setVisibleAbility() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();

		Object material = model.getValue("material");
		// Model number shows only for a material with a non-empty "masterid.modelnum", and lot
		// number only when the material has "enablelot" set.
		boolean isNotEmptyModelNum = material != null
				&& StringUtils.isNotEmpty(((DynamicObject) material).getString("masterid.modelnum"));

		boolean isEnableLot = material != null && ((DynamicObject) material).getBoolean("enablelot");
		view.setVisible(Boolean.valueOf(isEnableLot), new String[]{"lotnumber"});
		view.setVisible(Boolean.valueOf(isNotEmptyModelNum), new String[]{"model"});

		BigDecimal adjustQty = (BigDecimal) model.getValue("adjustqty");
		BigDecimal lossQty = (BigDecimal) model.getValue("lossqty");
		BigDecimal gainQty = (BigDecimal) model.getValue("gainqty");
		// Each quantity panel starts hidden and is shown only when its quantity is non-zero; for
		// example gainqty 0 and lossqty 2 show only the loss panel.
		view.setVisible(Boolean.FALSE, new String[] { "adjustqtyflex", "lossqtyflex", "gainqtyflex" });
		if (BigDecimal.ZERO.compareTo(adjustQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "adjustqtyflex" });
		}
		if (BigDecimal.ZERO.compareTo(lossQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "lossqtyflex" });
		}
		if (BigDecimal.ZERO.compareTo(gainQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "gainqtyflex" });
		}

	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		// Arrays.asList gives a fixed-size list backed by the shared array, so callers cannot add
		// or remove keys.
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	@Override
	public List<String> getAddModifyFieldKeys() {
		// Compared with MODEL_FIELD_KEYS this list leaves out org and lossqty, so those stay
		// disabled even on added rows.
		List<String> keys = new ArrayList<String>(16);
		keys.add("material");
		keys.add("qty");
		keys.add("unit");
		keys.add("warehouse");
		keys.add("location");
		keys.add("lotnumber");
		keys.add("billid");
		keys.add("pcentitykey");
		keys.add("adjustqty");
		keys.add("qtyacc");
		keys.add("gainqty");
		keys.add("ownertype");
		keys.add("keepertype");
		keys.add("invtype");
		keys.add("invstatus");
		keys.add("keeper");
		keys.add("owner");
		return keys;
	}

	@Override
	public List<String> getModifyFieldKeys() {
		// Rows that came from the bill itself allow only the counted quantity to be edited.
		List<String> keys = new ArrayList<String>();
		keys.add("qty");
		return keys;
	}
}
