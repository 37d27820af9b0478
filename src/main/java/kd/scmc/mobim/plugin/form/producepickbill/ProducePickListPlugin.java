/*
 * Configures the mobile list of production pick bills: rows are summarized by material, the
 * multi-select filter gets a localized prompt, and each query carries extra filter conditions.
 * getFilters starts from the parent's conditions, drops any on "biztype", adds an "invscheme"
 * condition from the selected values, limits results to bill form "im_mdc_mftproorder", and,
 * through addFilters, to the organization number passed as custom param "orgBillNo". The two
 * show-parameter overrides point the view and edit pages at the production pick forms.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class ProducePickListPlugin extends MobImBillListPlugin {


	@Override
	public void setModelValue() {
		super.setModelValue();
		
		// 开启汇总
		summaryFields(new String[]{"material"});
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setFilterKeyPrompt("mulbasedatafield",ResManager.loadKDString("库存事务", "ProducePickListPlugin_afterBindData_0",
				"scmc-mobim-form", new Object[0]));

	}

	

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		// Removing through the iterator avoids a ConcurrentModificationException while deleting
		// during the traversal.
		Iterator iterator = filters.iterator();
        while(iterator.hasNext()) {
            FilterCondition filterCondition = (FilterCondition)iterator.next();
            if ("biztype".equals(filterCondition.getFilterKey())) {
                iterator.remove();
            }
        }
        
        DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("mulbasedatafield");
		// A null or empty selection adds no "invscheme" condition, so every scheme passes.
		if (value != null && !value.isEmpty()) {
			FilterCondition condition = new FilterCondition("invscheme", value);
			filters.add(condition);
		}
		
		FilterCondition condition = new FilterCondition("billtype.billformid", "=", "im_mdc_mftproorder");
		filters.add(condition);
		this.addFilters(filters);
		return filters;
	}
	
	
	
	private void addFilters(List<FilterCondition> filters) {
		  MobileFormShowParameter param = (MobileFormShowParameter)this.getView().getFormShowParameter();
		  String orgNumber = (String) param.getCustomParam("orgBillNo");
		   // Without an "orgBillNo" custom param no organization filter is added.
		   if (StringUtils.isNotEmpty(orgNumber)) {
			   FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			   filters.add(condition);
		  }
	}

	@Override
	public void setViewPageShowParameter(MobileFormShowParameter showParameter) {
		super.setViewPageShowParameter(showParameter);
		showParameter.setFormId("mobim_producepickoutview");
	}

	@Override
	public void setEditPageShowParameter(MobileFormShowParameter showParameter) {
		super.setEditPageShowParameter(showParameter);
		showParameter.setFormId("mobim_producepickoutedit");
	}
}
