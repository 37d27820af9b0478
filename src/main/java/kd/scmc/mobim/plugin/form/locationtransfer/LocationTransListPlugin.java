/*
 * Lists location transfer bills on mobile, summarizing by material and, when the caller passes an
 * org number in orgBillNo, adding an org.number filter to the base class's filters.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 仓位移动 - 列表界面插件
 * 
 * @see kd.scmc.mobim.plugin.form.locationtransfer.ILocationTransBillPagePlugin
 *
 */
public class LocationTransListPlugin extends MobImBillListPlugin implements ILocationTransBillPagePlugin{
	
	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[]{"material"});
	}
	
	@Override
    public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilters(filters);
		return filters;
    }
	
	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");

		// Null or empty orgBillNo leaves the base filters unchanged.
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			filters.add(condition);
		}
	}
}
