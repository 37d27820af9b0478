/*
 * List page of mobile transfer-out bills. It summarises rows by material. It also adds an
 * org-number condition to the inherited filters, taken from the custom parameter orgBillNo when
 * that value is non-empty.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动调出单列表界面插件
 *
 */
public class TransOutBillListPlugin extends MobImBillListPlugin implements ITransOutBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		// 添加默认过滤条件
		addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		// orgBillNo, when present, must be a String or the cast fails; a null or empty value adds
		// no filter.
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
	}
}
