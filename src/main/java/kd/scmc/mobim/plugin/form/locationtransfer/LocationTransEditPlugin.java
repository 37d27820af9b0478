/*
 * Backs the mobile edit page of a location transfer bill, working on a cached PC entity that is
 * copied to and from the mobile page. When a new entity is created, initDataOfNewPcEntity fills
 * the organization, creator, settlement currency, default bill type and its business type, and the
 * dates. It then fills the department and operator from the organization's inventory operator
 * groups, and newDefaultEntryRow appends a first entry row that can be preset with a warehouse and
 * an out location. After save or submit, afterDoOperation either records the saved id and reloads
 * the page from the cache, or on failure rebuilds curData from the cache. The business type F7
 * list is limited to the types allowed for the entity's bill type.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.EnableStatusEnum;
import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.business.helper.BizTypeHelper;
import kd.scmc.im.business.helper.CurrencyHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.mobim.business.helper.InQueryHelper;
import kd.scmc.mobim.business.helper.MobImBillScanHelper;
import kd.scmc.mobim.business.helper.MobInvQueryHelper;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.mobim.business.helper.scan.ImBarCodeHandleHelper;
import kd.scmc.mobim.plugin.form.handler.locationbill.LocationBillChangeHandler;
import kd.scmc.mobim.plugin.form.handler.locationbill.LocationBillNewEntryHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryBillPropertyChangedHandler;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataSourceHelper;
import kd.scmc.msmob.common.consts.SCMCBaseBillMobConst;
import kd.scmc.msmob.common.enums.BillStatusEnum;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

/**
 * 仓位移动-编辑插件
 * 
 * @see kd.scmc.mobim.plugin.form.locationtransfer.ILocationTransBillPagePlugin
 *
 */
public class LocationTransEditPlugin extends MobPushTargetBillInfoPlugin implements ILocationTransBillPagePlugin,
		IMobBillEditable, BeforeF7SelectListener {

	private static final String IS_DEFAULT = "isdefault";
	private static final String BOOK_DATE = "bookdate";
	private static final String BILL_FORM_ID = "billformid";
	private static final String BD_OPERATOR_GROUP = "bd_operatorgroup";
	public static final String OUT_LOCATION = "outlocation";
	/** 基础- 单据业务类型 */
	private static final String BIZTYPE = "biztype";
	/**
	 * Only the fields named here reach beforeF7Select through the listener added in
	 * registerListener.
	 */
	private static final String[] F7_FIELD_KEYS = {BIZTYPE};

	public LocationTransEditPlugin() {
		// Registered when the plugin is built, so these handlers are in place before any property
		// change or row-added event arrives.
		registerPropertyChangedHandler(new LocationBillChangeHandler());
		registerEntryRowAddedHandler(new LocationBillNewEntryHandler());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
		// This handler is built from the current view and PC entity key.
		this.registerPropertyChangedHandler(new ImBillEntryBillPropertyChangedHandler(this.getView(), this.getPcEntityKey()));
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The caption is replaced only when the cached bill id counts as new, so an existing bill
		// keeps its own caption.
		if (EntityCacheHelper.isNew(getBillId())) {
			String billTitle = ResManager.loadKDString("新增仓位移动。", "LocationTransEditPlugin_1", "scmc-mobim-form");
			this.getView().executeClientCommand("setCaption", new Object[] { billTitle });
		}
		// Runs for new and existing bills alike, since it depends only on the form's custom
		// parameters.
		handleSkill();
	}

	public String getEditFormId() {
		return this.getBillEditFormKey();
	}

	public String getViewFormId() {
		return this.getBillViewFormKey();
	}

	private void handleSkill() {
		Boolean isSkill = (Boolean) getView().getFormShowParameter().getCustomParam("locationTransferSkill");
		// Boolean.TRUE.equals treats a missing parameter (null) as false, so the inventory query
		// opens only when the flag is explicitly true.
		if (Boolean.TRUE.equals(isSkill)) {
			QFilter qFilter = this.buildFilter();
			InQueryHelper.query(this, qFilter, "op_more", "scmcinvquery");
		}
	}

	protected void clickMobInvQueryOp(String operationKey, String opItemKey, String materialKey) {
		MobInvQueryHelper.clickMobInvQueryOp(this, operationKey, opItemKey, materialKey);
	}

	@Override
	public void click(EventObject e) {
		// Clicks go only to editabilityPlugin, and super.click is not called.
		this.editabilityPlugin.click(e);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		MobInvQueryHelper.closedCallBack(this, closedCallBackEvent);
		// Refreshed after the inventory query callback, which may have changed the entry rows.
		this.setMainEntryTitle();
	}

	public String getEntryFormKey() {
		return super.getEntryEditFormKey(getEntryEntity());
	}

	@Override
	protected void initDataOfNewPcEntity(DynamicObject newPcEntity) {
		IDataModel model = this.getModel();
		String pcEntityKey = getPcEntityKey();
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();

		Object orgId = param.getCustomParam("orgid");

		// An orgid passed by the caller wins, and the request context org is only the fallback.
		if (orgId == null) {
			orgId = RequestContext.get().getOrgId();
		}

		model.setValue("org", orgId);
		newPcEntity.set("org", this.getModel().getValue("org"));

		newPcEntity.set("billstatus", BillStatusEnum.SAVE.getValue());
		long userId = UserServiceHelper.getCurrentUserId();
		model.setValue("creator", userId);
		newPcEntity.set("creator", model.getValue("creator"));

		DynamicObject org = (DynamicObject) this.getModel().getValue("org");

		// setSettleCurrency writes only the model, so the currency is read back here to copy it
		// onto the entity.
		setSettleCurrency(org);
		DynamicObject currency = (DynamicObject) this.getModel().getValue("settlescurrency");

		newPcEntity.set("settlescurrency", currency);

		QFilter qFilter = new QFilter(BILL_FORM_ID, "=", pcEntityKey);
		qFilter.and(new QFilter(IS_DEFAULT, "=", "1"));
		// Looks up the bill type whose billformid equals this entity key and that is flagged as
		// default; it is null when none matches, and that null is passed on to the business type
		// lookup.
		DynamicObject billType = BusinessDataServiceHelper.loadSingleFromCache("bos_billtype", qFilter.toArray());

		newPcEntity.set("billtype", billType);

		DynamicObject bizType = BizTypeHelper.getBizTypeByBillType(pcEntityKey, billType);
		newPcEntity.set("biztype", bizType);

		newPcEntity.set("biztime", new Date());
		// bookdate holds the same Date instance as biztime.
		newPcEntity.set(BOOK_DATE, newPcEntity.get("biztime"));
		
		// orgId must print as a number, because Long.valueOf throws NumberFormatException
		// otherwise.
		Map<Object, DynamicObject> operatorGroupMap = getOperatorGroupMap(Long.valueOf(orgId.toString()));

		// The department and the operator are both resolved against the same operator group map,
		// so it is loaded once.
		this.initDept(userId, Long.valueOf(orgId.toString()), operatorGroupMap, newPcEntity);

		this.initOperatorAndGroup(userId, operatorGroupMap, newPcEntity);
	}

	@Override
	protected void newDefaultEntryRow(DynamicObject newPcEntity) {
		super.newDefaultEntryRow(newPcEntity);
		DynamicObject org = (DynamicObject)newPcEntity.get("org");
		String pcEntryKey = DataSourceConfigHelper.getPcEntryKey(getDataSourceConfig(), getEntryEntity());
		DynamicObjectCollection pcEntryCollection = newPcEntity.getDynamicObjectCollection(pcEntryKey);
		DynamicObject newPcEntryRow = pcEntryCollection.addNew();
		// The count is taken after addNew, so the row just added is included: the first row gets
		// seq 1 and the third gets seq 3.
		int currentEntryRowCount = pcEntryCollection.getRowCount();
		long generatedNewEntryId = DB.genLongId(pcEntryKey);
		newPcEntryRow.set("id", generatedNewEntryId);
		// seq is written only when the entry type has that property.
		if (newPcEntryRow.containsProperty("seq")) {
			newPcEntryRow.set("seq", currentEntryRowCount);
		}
		
		Object warehouseId = this.getView().getFormShowParameter().getCustomParam("warehouseId");
		Object locationId = this.getView().getFormShowParameter().getCustomParam("locationId");
		
		if (warehouseId != null) {
			// The preset warehouse must pass four conditions: the isolation filter, an open
			// location, membership in the bill's allowed warehouses, and the passed id. If any
			// fails, loadSingle returns null and the row's warehouse stays empty.
			Long[] allWhs = MobImBillScanHelper.getAllWarehouseIds(this.getPcEntityKey(),
					Long.valueOf(org.getPkValue().toString()));
			// The isolation filter is used when one exists; otherwise the identity filter serves
			// as the base for the conditions and-ed below.
			QFilter warehouseF7Filter = WareHouseIsolateHelper.getCustomWarehouseF7Filter(String.valueOf(this.getPcEntityKey()), org) != null
					? WareHouseIsolateHelper.getCustomWarehouseF7Filter(String.valueOf(this.getPcEntityKey()), org)
					: QFilterHelper.getIdentEqFilter();
			warehouseF7Filter.and(new QFilter("isopenlocation", "=", true));
			warehouseF7Filter.and(new QFilter("id", "in", allWhs));
			warehouseF7Filter.and(new QFilter("id", "=", warehouseId));

			DynamicObject warehouse = BusinessDataServiceHelper.loadSingle("bd_warehouse", warehouseF7Filter.toArray());
			newPcEntryRow.set("warehouse", warehouse);

			// A location is preset only when a warehouse was actually loaded. The location id must
			// also be one of the locations in that warehouse's entryentity.
			if (locationId != null && warehouse != null) {
				DynamicObjectCollection locationCol = warehouse
						.getDynamicObjectCollection("entryentity");
				List<Long> ids = ImBarCodeHandleHelper.getLocationIds(locationCol);
				QFilter locationFilter = new QFilter("id", "in", ids);
				locationFilter.and(new QFilter("id", "=", locationId));
				newPcEntryRow.set("outlocation", BusinessDataServiceHelper.loadSingle("bd_location", locationFilter.toArray()));
			}
		}
		
		LocationBillNewEntryHandler locationBillNewEntryHandler = new LocationBillNewEntryHandler();
		// Runs last, so the row defaults it sets see any warehouse and out location filled above.
		locationBillNewEntryHandler.initEntryRow(newPcEntity, newPcEntryRow, org);
	}

	private QFilter buildFilter() {
		DynamicObject org = (DynamicObject) this.getModel().getValue("org");
		Object warehouseId = getView().getFormShowParameter().getCustomParam("warehouseId");
		/** 仓位 */
		Object locationId = this.getView().getFormShowParameter().getCustomParam("locationId");

		// Base condition built from SCMCBaseBillMobConst.IDENT_EQ_VAL, so each optional condition
		// below can be and-ed on without special cases.
		QFilter invRealBalanceFilter = new QFilter("1", "=", SCMCBaseBillMobConst.IDENT_EQ_VAL);
		// Each criterion that is null is skipped. For example, with only a warehouseId passed, the
		// filter restricts the warehouse alone.
		if (org != null) {
			invRealBalanceFilter.and(new QFilter("org.id", "=", org.getPkValue()));
		}

		if (warehouseId != null) {
			invRealBalanceFilter.and(new QFilter("warehouse.id", "=", warehouseId));
		}

		if (locationId != null) {
			invRealBalanceFilter.and(new QFilter("location.id", "=", locationId));
		}
		return invRealBalanceFilter;
	}

	private void initOperatorAndGroup(long userId, Map<Object, DynamicObject> operatorGroupMap, DynamicObject newPcEntity) {
		// Without inventory operator groups for the org, operator and operatorgroup stay unset.
		if (operatorGroupMap == null || operatorGroupMap.isEmpty()) {
			return;
		}

		QFilter qFilter = new QFilter("operatorgrpid", "in", operatorGroupMap.keySet());
		qFilter.and(new QFilter("operatorid", "=", userId));
		qFilter.and(new QFilter("invalid", "=", "0"));

		// Only a non-invalid operator record of the current user in one of the org's groups is
		// accepted.
		DynamicObject operator = BusinessDataServiceHelper.loadSingleFromCache("bd_operator", new QFilter[] { qFilter });

		if (operator != null) {

			newPcEntity.set("operator", operator);
			// The group is taken from the matched operator record, so operator and operatorgroup
			// always agree.
			QFilter operatorGroupFilter = new QFilter("id", "=", operator.getLong("operatorgrpid"));
			DynamicObject operatorGroup = BusinessDataServiceHelper.loadSingleFromCache(BD_OPERATOR_GROUP,
					new QFilter[] { operatorGroupFilter });
			newPcEntity.set("operatorgroup", operatorGroup);
		}
	}

	private void initDept(long userId, Long orgId, Map<Object, DynamicObject> operatorGroupMap, DynamicObject newPcEntity) {

		if (operatorGroupMap.size() == 0) {
			return;
		}

		Long deptId;

		QFilter operatorGrpFilter = new QFilter("operatorgrpid", "in", operatorGroupMap.keySet());
		QFilter operatorFilter = new QFilter("operatorid", "=", userId);
		QFilter invalidFilter = new QFilter("invalid", "=", "0");

		// Only operatorid is loaded, because initDeptByOperator reads nothing else from the
		// record.
		DynamicObject operator = BusinessDataServiceHelper.loadSingle("bd_operator", "operatorid", new QFilter[] { operatorGrpFilter, operatorFilter, invalidFilter });

		// A user with no operator record gets a department derived from the organization;
		// otherwise the department comes from the user's own departments.
		if (null == operator) {

			deptId = initDeptByOrg(orgId);
		} else {

			deptId = initDeptByOperator(operator, orgId);
		}

		// deptId is null when neither path finds a department.
		QFilter qFilter = new QFilter("id", "=", deptId);
		DynamicObject dept = BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[] { qFilter });
		newPcEntity.set("dept", dept);
	}

	private Long initDeptByOperator(DynamicObject operator, Long orgId) {

		// deptids lists the administrative org ids that getAllToOrg relates to orgId.
		List<Long> deptids = OrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(), OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, true);

		if (deptids != null && !deptids.isEmpty()) {
			List<Long> userDeptIds = UserServiceHelper.getUserDepartment((Long) operator.getDynamicObject("operatorid").getPkValue(), Boolean.FALSE);
			if (userDeptIds != null && !userDeptIds.isEmpty()) {
				for (Long deptId : userDeptIds) {
					// Returns the first user department that is in deptids. For example, user
					// departments [5, 9] and deptids [9, 12] give 9. If deptids is non-empty and
					// nothing matches, the method falls through to null instead of using the first
					// user department.
					if (deptids.contains(deptId)) {
						return deptId;
					}
				}
			}
		} else {
			// 找不到部门，取当前用户的第一个部门
			List<Long> userDeptIds = UserServiceHelper.getUserDepartment((Long) operator.getDynamicObject("operatorid").getPkValue(), Boolean.FALSE);
			if (userDeptIds != null && !userDeptIds.isEmpty()) {
				return userDeptIds.get(0);
			}
		}

		// Reached when the user has no departments or none matches deptids.
		return null;
	}

	private Long initDeptByOrg(Long orgId) {

		// 先匹配组织对应的行政部门
		List<Long> deptIds = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);

		if (deptIds != null && !deptIds.isEmpty()) {
			return deptIds.get(0);
		}

		// 该组织为部门，直接使用
		deptIds = OrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(), OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, true);

		// Returns the org itself only when it appears in its own getAllToOrg result.
		if (deptIds != null && !deptIds.isEmpty() && deptIds.contains(orgId)) {
			return orgId;
		}

		return null;
	}

	private Map<Object, DynamicObject> getOperatorGroupMap(Long orgId) {
		String operatorGrpType = OperatorGrpTypeEnum.INVENTORYGRP.getValue();

		// Combines the base data control filter for this org with the inventory group type and the
		// enabled status; the returned map's keys are later used as operator group ids.
		QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(BD_OPERATOR_GROUP, orgId);
		QFilter operatorGroupTypeFilter = new QFilter("operatorgrouptype", "=", operatorGrpType);
		operatorGroupTypeFilter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
		return BusinessDataServiceHelper.loadFromCache(BD_OPERATOR_GROUP, new QFilter[] { baseDataFilter,
				operatorGroupTypeFilter });
	}

	private void setSettleCurrency(DynamicObject org) {

		IDataModel model = this.getModel();

		if (org != null) {
			// With an org, the base currency is taken from its currency and exchange-rate table.
			Map<String, Long> currencyinfo = CurrencyHelper.getCurrencyAndExRateTable(org.getLong("id"));
			if (currencyinfo != null) {
				model.setValue("settlescurrency", currencyinfo.get("baseCurrencyID"));
				return;
			}
		}
		// Fallback currency id, used when there is no org or the currency table is null.
		model.setValue("settlescurrency", Long.valueOf(1));
	}

	public void updateData() {
		DynamicObject pcEntityCache = EntityCacheHelper.getPcEntityFromCache(this.getView(), this.getPcEntityKey());
		// curData is replaced by a one-element array holding the cached entity.
		this.curData = new DynamicObject[] { pcEntityCache };
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		OperationResult operationResult = args.getOperationResult();
		String operateKey = args.getOperateKey();
		switch (operateKey) {
			case "save":
			case "submit":
				// 操作失败时从缓存重新取单据数据
				if (args.getOperationResult().isSuccess()) {
					if ("save".equals(operateKey)) {
						// updateBillId runs before super.afterDoOperation, so the base handling
						// and afterSave already see the saved id in billid and in the pcId page
						// cache.
						updateBillId(args);
						super.afterDoOperation(args);
						this.afterSave(operationResult);
					} else {
						// A successful submit gets only the base handling.
						super.afterDoOperation(args);
					}

				} else {
					// On a failed save or submit, curData is rebuilt from the cache.
					this.updateData();
				}
				break;
			default:
				// Every other operation goes straight to the base class.
				super.afterDoOperation(args);
		}
	}

	private void updateBillId(AfterDoOperationEventArgs args){
		List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
		// The first success id, parsed as a Long, becomes the current bill id; an empty list
		// leaves billid and pcId unchanged.
		if(!successPkIds.isEmpty()){
			Long currBillId= Long.valueOf(successPkIds.get(0).toString());
			IDataModel model = getModel();
			IPageCache pageCache = getPageCache();
			model.setValue("billid", currBillId);
			pageCache.put("pcId", currBillId + "");
		}

	}

	/**
	 * 保存成功后调用
	 *
	 * @param operationResult
	 */
	private void afterSave(OperationResult operationResult) {

		if (operationResult.isSuccess()) {
			// With modify permission, a modify mutex lock is requested on the saved bill before
			// the page is reloaded.
			Boolean isModify = this.checkModifyPermission();
			if (Boolean.TRUE.equals(isModify)) {
				StringBuilder errMsg = new StringBuilder();
				Object pkId = operationResult.getSuccessPkIds().get(0);
				MutexHelper.require(this.getView(), this.getPcEntityKey(), pkId, "modify",
					Boolean.TRUE, errMsg);

				// 标记为从单据列表页进入
				this.getPageCache().put("isFromList", "true");
			}

			// 重新加载缓存中的单据数据到移动端页面
			DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this);
			// The saved data is pushed from the cache back onto the mobile page.
			DataSourceHelper.loadPcEntityToMobilePage(this, pcEntityFromCache, true);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {	// NOSONAR
		String key = e.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// Only biztype is handled; any other field's F7 list is left unchanged.
		switch (key) {
			case BIZTYPE:
				this.beforeBizTypeSelect(showParameter);
				break;
			default:
				break;
		}
	}

	private void beforeBizTypeSelect(ListShowParameter showParameter) {
		DynamicObject entity = EntityCacheHelper.getPcEntityFromCache(this.getView(), this.getPcEntityKey());
		DynamicObject billType = entity.getDynamicObject("billtype");
		// A business type can't be chosen until the cached entity has a bill type; otherwise a
		// KDBizException is shown to the user.
		if (billType == null) {
			throw new KDBizException(ResManager.loadKDString("请先录入单据类型。", "select_biz_type", "scmc-mobim-form"));
		}

		List<Object> bizTypeIds = BizTypeHelper.getBizTypeIds(billType.getPkValue(), "im_locationtransfer");
		// When BizTypeHelper returns null, the list is left unfiltered.
		if (bizTypeIds != null) {
			showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", bizTypeIds));
		}
	}
}
