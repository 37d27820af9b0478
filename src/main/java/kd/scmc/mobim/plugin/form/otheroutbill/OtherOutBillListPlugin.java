/*
 * Configures the mobile list of other-outbound bills. It asks the base to summarise by material
 * and adds two filters to the base ones: an org permission filter for the current user, and an
 * optional org-number filter taken from the page's custom parameter.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 其他出库单移动端单据列表插件
 *
 */
public class OtherOutBillListPlugin extends MobImBillListPlugin
		implements IOtherOutBillPagePlugin {


	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		// 增加权限过滤
		this.addAllPermOrgsFilter(filters);
		// 添加过滤
		this.addFilters(filters);
		return filters;
	}

	public void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter)this.getView().getFormShowParameter();
		String orgNumber = (String)param.getCustomParam("orgBillNo");
		// Example: orgBillNo "A01" adds org.number = A01; a null or empty value adds nothing.
		if(StringUtils.isNotEmpty(orgNumber)) {
			// 按组织编码过滤
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
	}

	private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
		long userId = RequestContext.get().getCurrUserId();
		List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, this.getPcEntityKey());
		if(allPermOrgsFromUser != null) {
			// 增加过滤: 组织
			FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
			qFilters.add(condition);
		}
	}
}
