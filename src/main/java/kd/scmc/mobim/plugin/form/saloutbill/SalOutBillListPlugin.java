/*
 * Lists sales outbound bills on mobile and merges their rows by material. The inherited filters
 * are narrowed to the orgs the current user has permission on. When the page was opened with an
 * "orgBillNo" custom parameter, they are also narrowed to that org number.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * @Description: 出库单列表分页
 */
public class SalOutBillListPlugin extends MobImBillListPlugin implements ISalOutBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		// 对单据和分录中的物料进行汇总
		summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		// 根据用户拥有权限的组织进行过滤
		addAllPermOrgsFilter(filters);
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		// An empty or absent parameter adds no org number condition.
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
		return filters;
	}

	private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
		long userId = RequestContext.get().getCurrUserId();
		List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, this.getPcEntityKey());
		// A null result adds no org restriction, while an empty list is still added as an "in"
		// condition.
		if (allPermOrgsFromUser != null) {
			FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
			qFilters.add(condition);
		}
	}
}
