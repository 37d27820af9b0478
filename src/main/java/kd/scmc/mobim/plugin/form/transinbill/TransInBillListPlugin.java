/*
 * Mobile bill list page that summarizes each row by material. When the page is opened with an
 * orgBillNo custom parameter, it adds an org.number equality filter to the base filters.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransInBillListPlugin extends MobImBillListPlugin implements ITransInBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		// A null or empty orgBillNo leaves the base filters as they are, so bills are not narrowed
		// to one org.
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
	}

}
