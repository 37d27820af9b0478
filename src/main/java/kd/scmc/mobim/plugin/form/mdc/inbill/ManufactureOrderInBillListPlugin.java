/*
 * Sets up the mobile list of manufacture in-bills: rows are summarised by material, and the
 * multi-select filter field gets a localized prompt. getFilters starts from the parent's
 * conditions and drops any condition on biztype. It then adds an invscheme condition built from
 * the selected values and limits results to bills whose billtype form id is im_mdc_mftmanuinbill.
 * When the page was opened with an orgBillNo custom parameter, it also adds an org-number
 * condition. The view and edit pages open with this bill's own form ids.
 */
package kd.scmc.mobim.plugin.form.mdc.inbill;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class ManufactureOrderInBillListPlugin extends MobImBillListPlugin {

	@Override
	public void setModelValue() {
		super.setModelValue();
		summaryFields(new String[] { "material" });
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		String tip = ResManager.loadKDString("库存事务", "ManufactureOrderInBillListPlugin_1", "scmc-mobim-form",
				new Object[0]);
		setFilterKeyPrompt("mulbasedatafield", tip);
		
	}
	
	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		
		// 移除业务类型过滤，改按所选库存事务过滤
		Iterator<FilterCondition> iterator = filters.iterator();
		// The iterator's remove is used so that entries can be dropped during the walk; removing
		// through the list inside a for-each loop would throw ConcurrentModificationException.
		while (iterator.hasNext()) {
			FilterCondition condition = iterator.next();
			String key = condition.getFilterKey();
			if ("biztype".equals(key)) {
				iterator.remove();
			}
		}
		
		DynamicObjectCollection value =  (DynamicObjectCollection) getModel().getValue("mulbasedatafield");
		// A selection that is unset or empty adds no invscheme condition, so the list is then not
		// narrowed by inventory transaction.
		if (value != null && !value.isEmpty()) {
			FilterCondition condition = new FilterCondition("invscheme", value);
			filters.add(condition);
		}

		FilterCondition condition = new FilterCondition("billtype.billformid","=","im_mdc_mftmanuinbill");
		filters.add(condition);
		filters.add(condition);
		// The org restriction is appended last, after the parent's conditions and the ones added
		// above.
		addFilters(filters);
		return filters;
	}

	/**
	 * The parameter is compared with the org's number, not its id; a null or empty orgBillNo adds
	 * nothing.
	 */
	private void addFilters(List<FilterCondition> qFilters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
			qFilters.add(condition);
		}
	}
	
	@Override
	public void setViewPageShowParameter(MobileFormShowParameter showParameter) {
		super.setViewPageShowParameter(showParameter);
		showParameter.setFormId("mobim_mdc_mftmanuinview");
	}

	@Override
	public void setEditPageShowParameter(MobileFormShowParameter showParameter) {
		super.setEditPageShowParameter(showParameter);
		showParameter.setFormId("mobim_mdc_mftmanuinedit");
	}
}
