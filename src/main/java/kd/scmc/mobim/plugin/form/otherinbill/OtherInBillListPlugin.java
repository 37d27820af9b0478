/*
 * Builds the list filters for other in-bills. On top of the parent's conditions, it limits org to
 * those the current user has permission for on the PC entity. When the page was opened with an
 * orgid parameter, it also limits org to that one value. Rows are summarised by material.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动组织外入库列表插件
 */
public class OtherInBillListPlugin extends MobImBillListPlugin implements IOtherInBillPagePlugin {

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		addAllPermOrgsFilter(filters);
		addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		Object orgId = param.getCustomParam("orgid");
		// The toString of orgid must parse as a long; for example "100" gives 100L, and anything
		// else makes Long.valueOf throw NumberFormatException.
		if (orgId != null) {
			FilterCondition condition = new FilterCondition("org", "=", Long.valueOf(orgId.toString()));
			filters.add(condition);
		}
	}

	/**
	 * 加上所有有权限的组织
	 */
	private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
		long userId = RequestContext.get().getCurrUserId();
		List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, this.getPcEntityKey());
		// A null list adds no org restriction, while an empty list still adds an in condition.
		if (allPermOrgsFromUser != null) {
			FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
			qFilters.add(condition);
		}
	}

	@Override
	public void setModelValue() {
		super.setModelValue();
		summaryFields(new String[] {"material"});
	}

}
