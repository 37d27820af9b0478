/*
 * List of purchase inbound bills. Model values get a summary over the "material" field. The base
 * filters are extended first with a restriction to orgs the current user has permission for on
 * this entity, then with an optional org-number match from the "orgBillNo" parameter; each is
 * added as a separate condition.
 */
package kd.scmc.mobim.plugin.form.ininv;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class PurInBillListPlugin extends MobImBillListPlugin implements IPurInBillPagePlugin {
	
	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[] {"material"});
	}
	
	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addAllPermOrgsFilter(filters);
		this.addFilters(filters);
		return filters;
	}
	
	private void addFilters(List<FilterCondition> qFilters) {
        MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String orgNumber = (String) param.getCustomParam("orgBillNo");
        if (StringUtils.isNotEmpty(orgNumber)) {
            // An exact match on org number, added only when the parameter is non-empty.
            FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
            qFilters.add(condition);
        }
    }
	
	private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
		long userId = RequestContext.get().getCurrUserId();
        List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId,this.getPcEntityKey());
        // A null result adds no org restriction at all, while any non-null list, even an empty
        // one, is added as an "in" condition on "org".
        if(allPermOrgsFromUser != null) {
        	FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
        	qFilters.add(condition);
        }
	}
	
}
