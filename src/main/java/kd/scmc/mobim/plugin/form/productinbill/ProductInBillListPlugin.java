/*
 * Lists product-in bills on mobile, summarised by material and narrowed by organisation.
 * getFilters takes the base filters, adds an org-in condition for the orgs the current user holds
 * permission on for this entity, then adds an org-equals condition when the page was opened with
 * an orgid parameter.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class ProductInBillListPlugin extends MobImBillListPlugin implements IProductInBillPagePlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		this.summaryFields(new String[] { "material" });
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addAllPermOrgsFilter(filters);
		this.addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		Object orgId = param.getCustomParam("orgid");
		if (orgId != null) {
			// orgid may arrive as a number or a string; its text form is parsed, so 1001 and
			// "1001" both give 1001L.
			FilterCondition condition = new FilterCondition("org", "=", Long.valueOf(orgId.toString()));
			filters.add(condition);
		}
	}

	private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
		long userId = RequestContext.get().getCurrUserId();
		List<Long> allPermOrgsFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, this.getPcEntityKey());
		// A null permission list adds no condition at all.
		if (allPermOrgsFromUser != null) {
			FilterCondition condition = new FilterCondition("org", "in", allPermOrgsFromUser);
			qFilters.add(condition);
		}
	}

}
