/*
 * Prepares a new adjustment bill on a mobile form and reacts after it is saved or submitted. When
 * a record is created, initDataOfNewPcEntity fills in the organization, status "A", business and
 * booking time, the default bill type and its business type, and the creator. It then sets the
 * department and the operator with their group, derived from the organization's enabled inventory
 * operator groups. After a successful save with modify permission it takes a "modify" mutex on the
 * saved record; after a successful submit it stores the new key in "billid". New entry rows get
 * fixed inventory type and status records.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.EnableStatusEnum;
import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.business.helper.BizTypeHelper;
import kd.scmc.mobim.common.consts.InvTypeConst;

public class AdjustBillNewPlugin extends AdjustBillEditPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		// The parent handling runs first, so the save and submit branches below see any changes it
		// has made to the model and view.
		super.afterDoOperation(args);
		final OperationResult operationResult = args.getOperationResult();
		final String operateKey = args.getOperateKey();
		switch (operateKey) {
		case "save":
			this.afterSave(args, operationResult);
			break;
		case "submit":
			this.afterSubmit(args, operationResult);
			break;
		default:
			break;
		}
	}

	/**
	 * The editability plugin is notified whether or not the submit succeeded; the bill id is only
	 * written on success.
	 */
	private void afterSubmit(AfterDoOperationEventArgs args, OperationResult operationResult) {
		super.editabilityPlugin.afterDoOperation(args);
		if (operationResult.isSuccess()) {
			// Only the first successful key is used, so this assumes a single bill per submit; the
			// key must be numeric text or Long.valueOf throws.
			final String pcId = operationResult.getSuccessPkIds().get(0).toString();
			this.getModel().setValue("billid", Long.valueOf(pcId));
			super.afterSubmit(pcId);
		}
	}

	private void afterSave(AfterDoOperationEventArgs args, OperationResult operationResult) {
		super.afterDoOperation(args);
		if (operationResult.isSuccess()) {
			// The mutex is taken only when the user may modify; without permission the saved bill
			// is left unlocked and the cache flag is not set.
			final Boolean isModify = this.checkModifyPermission();
			// 有修改权限
			if (Boolean.TRUE.equals(isModify)) {
				final StringBuilder errMsg = new StringBuilder();
				final Object pkId = operationResult.getSuccessPkIds().get(0);
				// The lock is keyed by the pc entity key and the saved key with the "modify"
				// operation, so the record stays reserved for this user's editing after saving.
				MutexHelper.require(this.getView(), this.getPcEntityKey(), pkId, "modify", Boolean.TRUE, errMsg);
				this.getPageCache().put("isFromList", "true");
			}
		}

	}

	@Override
	protected void initDataOfNewPcEntity(DynamicObject newPcEntity) {
		super.initDataOfNewPcEntity(newPcEntity);
		final IDataModel model = this.getModel();
		final String pcEntityKey = this.getPcEntityKey();
		final MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		// A custom "orgid" passed by the opener takes priority; without it the current request's
		// organization is used.
		Object orgId = param.getCustomParam("orgid");
		if (orgId == null) {
			orgId = RequestContext.get().getOrgId();
		}
		model.setValue("org", orgId);
		// The entity receives the model's value for "org" rather than the raw id.
		newPcEntity.set("org", this.getModel().getValue("org"));
		newPcEntity.set("billstatus", "A");
		newPcEntity.set("biztime", new Date());
		// Booking date starts equal to business time; both refer to the same Date object.
		newPcEntity.set("bookdate", newPcEntity.get("biztime"));
		// 单据类型

		final QFilter qFilter = new QFilter("billformid", "=", pcEntityKey);
		qFilter.and(new QFilter("isdefault", "=", "1"));
		final DynamicObject billType = BusinessDataServiceHelper.loadSingleFromCache("bos_billtype", qFilter.toArray());
		newPcEntity.set("billtype", billType);
		// 业务类型
		final DynamicObject bizType = BizTypeHelper.getBizTypeByBillType(pcEntityKey, billType);
		newPcEntity.set("biztype", bizType);

		// 创建人
		final long userId = UserServiceHelper.getCurrentUserId();
		model.setValue("creator", Long.valueOf(userId));
		newPcEntity.set("creator", model.getValue("creator"));
		// 部门
		final Map<Object, DynamicObject> operatorGroupMap = this.getOperatorGroupMap(Long.valueOf(orgId.toString()));
		this.initDept(userId, Long.valueOf(orgId.toString()), operatorGroupMap, newPcEntity);
		// 操作员操作员组
		this.initOperatorAndGroup(userId, operatorGroupMap, newPcEntity);
	}

	@Override
	protected void newEntrySetValue(DynamicObject newPcEntryRow, DynamicObject pcEntity) {
		// Only the inventory type and status defaults are added here; other defaults come from the
		// parent.
		super.newEntrySetValue(newPcEntryRow, pcEntity);

		final QFilter invTypeFilter = new QFilter("id", "=", InvTypeConst.INV_TYPE_ORDINARY);
		final DynamicObject invType = BusinessDataServiceHelper.loadSingleFromCache("bd_invtype",
				invTypeFilter.toArray());
		newPcEntryRow.set("invtype", invType);
		// 库存状态默认为可用
		final QFilter invStatusFilter = new QFilter("id", "=", InvTypeConst.INV_TYPE_AVAILABLE);
		final DynamicObject invStatus = BusinessDataServiceHelper.loadSingleFromCache("bd_invstatus",
				invStatusFilter.toArray());
		newPcEntryRow.set("invstatus", invStatus);
	}

	/**
	 * 获取库存类操作员组的map
	 * 
	 * @param orgId
	 *            .
	 * @return Map<Object, DynamicObject>
	 */
	private Map<Object, DynamicObject> getOperatorGroupMap(Long orgId) {
		// Returns enabled inventory-type operator groups visible to the organization under base
		// data sharing rules, keyed by group primary key.
		final String operatorGrpType = OperatorGrpTypeEnum.INVENTORYGRP.getValue();
		final QFilter qFilter01 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", orgId);
		final QFilter qFilter02 = new QFilter("operatorgrouptype", "=", operatorGrpType);
		qFilter02.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
		final Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
				new QFilter[] { qFilter01, qFilter02 });
		return map;
	}

	/**
	 * 部门获取优先级
	 * <p>
	 * 操作员-是否维护有效部门 1.有 - 要判断该部门是否<=所选组织的所属部门，有：带出该部门；无：继续 2.无 - 直接带出组织，如果组织有所属部门的话
	 * </p>
	 * 
	 * @param userId
	 *            userId
	 * @param orgId
	 *            orgId
	 * @param operatorGroupMap
	 *            operatorGroupMap
	 * @param newHomeEntity
	 *            newHomeEntity
	 */
	private void initDept(long userId, Long orgId, Map<Object, DynamicObject> operatorGroupMap,
			DynamicObject newHomeEntity) {
		// With no qualifying operator groups the department is left untouched. Otherwise the
		// current user must be a valid member of one of those groups, which decides whether the
		// department comes from the operator or the organization.
		if (operatorGroupMap.size() != 0) {
			final QFilter qFilter11 = new QFilter("operatorgrpid", "in", operatorGroupMap.keySet());
			final QFilter qFilter12 = new QFilter("operatorid", "=", userId);
			final QFilter qFilter3 = new QFilter("invalid", "=", "0");
			final DynamicObject operator = BusinessDataServiceHelper.loadSingle("bd_operator", "operatorid",
					new QFilter[] { qFilter11, qFilter12, qFilter3 });
			Long deptId;
			if (null == operator) {
				// 操作员未维护有效部门
				// 判断组织
				deptId = this.initDeptByOrg(orgId);
			} else {
				// 操作员维护有效部门
				deptId = this.initDeptByOperator(operator, orgId);
			}

			// deptId may be null when neither path finds a department; the lookup result, whatever
			// it is, is written to "dept".
			final QFilter qFilter = new QFilter("id", "=", deptId);
			final DynamicObject dept = BusinessDataServiceHelper.loadSingleFromCache("bos_org",
					new QFilter[] { qFilter });
			newHomeEntity.set("dept", dept);
		}
	}

	/**
	 * 获取部门 若组织有此部门，则带出。没有，则为空。
	 * 
	 * @param orgId
	 *            org.
	 * @return Long
	 */
	private Long initDeptByOrg(Long orgId) {
		// 先判断行政组织beid为orgid的情况
		List<Long> deptIds = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);
		if (deptIds != null && !deptIds.isEmpty()) {
			return deptIds.get(0);
		} else {
			// 判断管理业务单元orgid为orgid的情况
			deptIds = OrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(),
					OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, true);
			if (deptIds != null && !deptIds.isEmpty()) {
				if (deptIds.contains(orgId)) {
					// 存在，返回orgid，带出orgid
					return orgId;
				} else {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * 获取部门 操作员维护的部门和orgid是否有上下级关系，有的话，取第一个匹配的，无则为空
	 * 
	 * @param operator
	 *            operator
	 * @param orgId
	 *            orgId
	 * @return Long
	 */
	private Long initDeptByOperator(DynamicObject operator, Long orgId) {
		// 判断orgid的所有下级
		final List<Long> deptids = OrgUnitServiceHelper.getAllToOrg(OrgViewTypeEnum.IS_ORGUNIT.getViewType(),
				OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(), orgId, true);
		// 判断操作员所在部门是否属于orgid的下级
		if (deptids != null && !deptids.isEmpty()) {
			final List<Long> userDeptIds = UserServiceHelper
					.getUserDepartment((Long) operator.getDynamicObject("operatorid").getPkValue(), Boolean.FALSE);
			if (userDeptIds != null && !userDeptIds.isEmpty()) {
				for (final Long deptId : userDeptIds) {
					if (deptids.contains(deptId)) {
						// 存在，返回
						return deptId;
					}
				}
			}
		} else {
			// 找不到下级部门时，如果能找到操作员的部门，直接带出第一个
			final List<Long> userDeptIds = UserServiceHelper
					.getUserDepartment((Long) operator.getDynamicObject("operatorid").getPkValue(), Boolean.FALSE);
			if (userDeptIds != null && !userDeptIds.isEmpty()) {
				return userDeptIds.get(0);
			}
		}

		return null;

	}

	/**
	 * 设置业务员和业务员组
	 * 
	 * @param userId
	 *            userId
	 * @param operatorGroupMap
	 *            operatorGroupMap
	 * @param newHomeEntity
	 *            newHomeEntity
	 */
	private void initOperatorAndGroup(long userId, Map<Object, DynamicObject> operatorGroupMap,
			DynamicObject newHomeEntity) {
		// Nothing is set without inventory operator groups; the same member, user and "invalid" =
		// "0" filter as initDept selects the operator.
		if (operatorGroupMap == null || operatorGroupMap.isEmpty()) {
			return;
		}
		final QFilter qFilter = new QFilter("operatorgrpid", "in", operatorGroupMap.keySet());
		qFilter.and(new QFilter("operatorid", "=", Long.valueOf(userId)));
		qFilter.and(new QFilter("invalid", "=", "0"));
		final DynamicObject operator = BusinessDataServiceHelper.loadSingleFromCache("bd_operator",
				new QFilter[] { qFilter });
		if (operator != null) {
			newHomeEntity.set("operator", operator);
			// The group is loaded by the operator row's own "operatorgrpid", so it is always the
			// group through which the user matched.
			final QFilter filter2 = new QFilter("id", "=", operator.getLong("operatorgrpid"));
			final DynamicObject operatorGroup = BusinessDataServiceHelper.loadSingleFromCache("bd_operatorgroup",
					new QFilter[] { filter2 });
			newHomeEntity.set("operatorgroup", operatorGroup);
		}

	}

}
