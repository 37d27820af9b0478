/*
 * Supplies the mobile adjustment-bill list. It adds material as a summary field and, when the page
 * is opened with an "orgid" custom parameter, limits rows to that main business organization.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.List;

import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 *<p>
 *	移动端调整单列表插件
 *</p>
 */
public class AdjustBillListPlugin extends MobImBillListPlugin implements IAdjustBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[] {"material"});
	}

	@Override	/* 过滤项 */
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilters(filters);
		return filters;
	}
	
	/*
	 * 填充调整单据的本组织过滤
	 */
	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter)this.getView().getFormShowParameter();
		Object orgId = param.getCustomParam("orgid");
		// Without an orgid parameter no organization filter is added. A value whose text is not a
		// whole number makes Long.valueOf throw NumberFormatException.
		if (orgId != null) {
			FilterCondition condition = new FilterCondition(this.getMainBizOrgKey(), "=", Long.valueOf(orgId.toString()));
			filters.add(condition);
		}
		
	}
	
}
