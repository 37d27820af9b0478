/*
 * Holds the shared lookup filters for mobile transfer apply bills, dispatched on the field name of
 * the F7 event and driven by the given bill. The out-org list is limited to started inventory orgs
 * the user may see, minus the bill's org. The in-org list only excludes the bill's org. The
 * warehouse list uses the bill's org through the isolation helper, with all warehouses of that org
 * as the fallback. Fields other than these three leave the event untouched.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.NewInvOrgHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.im.utils.CommonUtils;

/**
 * 移动生产申请调拨单过滤条件通用判断
 * 
 */
public class TransBillCommonBeforeF7SelectListener {
	/**
	 * 调出调入组织，调入调出仓库过滤条件的通用判断方法
	 */

	public void beforeF7Select(BeforeF7SelectEvent e, DynamicObject bill) {
		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		case "outorg":
			beforeSelectOutOrg(e, bill);
			break;
		case "inorg":
			beforeSelectInOrg(e, bill);
			break;
		case "warehouse":
			beforeSelectWarehouse(e, bill);
			break;
		}
	}

	/**
	 * 调入仓库 过滤条件=调入组织+有查看权限
	 */
	public void beforeSelectWarehouse(BeforeF7SelectEvent e, DynamicObject bill) {
		// The warehouse filter takes the bill's "org" field as the in-org.
		DynamicObject inOrg = (DynamicObject) bill.get("org");
		commonWareHouseFilter(inOrg, e, bill);

	}

	private void commonWareHouseFilter(DynamicObject org, BeforeF7SelectEvent e, DynamicObject bill) {
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// A null org cancels the lookup instead of opening an unfiltered list.
		if (CommonUtils.isNull(org)) {
			e.setCancel(true);
		} else {
			// The isolation helper receives the bill's entity name as its form id.
			String formId = bill.getDataEntityType().getName();
			Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(formId, org, showParameter);
			// 隔离未开启，设置原filter，否则直接取消
			if (Boolean.FALSE.equals(result)) {
				Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
			}
		}
	}

	/**
	 * 调出组织 过滤条件=有查看权限
	 */
	public void beforeSelectOutOrg(BeforeF7SelectEvent e, DynamicObject bill) {
		String formid = bill.getDataEntityType().getName();
		// The permitted and started inventory orgs are looked up for this bill's form id.
		Object[] orgIdList = NewInvOrgHelper.getHasPermissionAndStartedInvOrgIds(formid);
		QFilter filter = new QFilter("id", "in", orgIdList);
		DynamicObject org = (DynamicObject) bill.get("org");
		if (org != null) {
			// When the bill already has an org, that org is removed from the out-org choices.
			filter.and("id", "!=", org.getPkValue());
		}
		List<QFilter> qFilters = e.getCustomQFilters();
		// The new filter is appended to any existing custom filters, and the list is set back so
		// earlier filters are kept.
		qFilters.add(filter);
		e.setCustomQFilters(qFilters);

	}

	/**
	 * 调入组织 过滤条件 !=组织
	 */
	public void beforeSelectInOrg(BeforeF7SelectEvent e, DynamicObject bill) {
		DynamicObject org = (DynamicObject) bill.get("org");
		// With no org on the bill, no filter is added and every org stays selectable.
		if (org != null) {
			List<QFilter> qFilters = e.getCustomQFilters();
			qFilters.add(new QFilter("id", "!=", org.getPkValue()));
			e.setCustomQFilters(qFilters);
		}
	}

}
