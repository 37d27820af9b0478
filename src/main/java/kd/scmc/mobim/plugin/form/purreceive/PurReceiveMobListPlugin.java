/*
 * Lists purchase receive bills on mobile, summarised by material, and adds an org number filter
 * when the page is opened with an orgBillNo parameter.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class PurReceiveMobListPlugin extends MobImBillListPlugin implements IPurReceiveBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilters(filters);
		return filters;
	}
	
	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param=(MobileFormShowParameter)this.getView().getFormShowParameter();
		Object orgBillNoAsObj = param.getCustomParam("orgBillNo");
		// The parameter is cast directly, so it must be a String; a null or empty value adds no
		// org condition.
		String orgNumber = (String) orgBillNoAsObj;
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
	}

}
