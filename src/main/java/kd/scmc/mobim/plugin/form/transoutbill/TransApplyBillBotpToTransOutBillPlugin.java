/*
 * Configures the list of source transfer-apply bills used to create a mobile transfer-out bill. It
 * clears the default date range and narrows the query to the organisation passed in the show
 * parameter. It sorts by business time and then creation time, both newest first. It names the
 * transfer-out edit form as the target.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import java.util.List;
import java.util.Map;

import kd.bos.form.MobileFormShowParameter;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransApplyBillBotpToTransOutBillPlugin extends BotpSrcBillPlugin {

	@Override
	public void setDefaultDate() {
		// Clearing after the parent call overrides any default range the parent set, so the list
		// is not limited by date.
		super.setDefaultDate();
		// 开始日期和结束日期默认为空
		this.getModel().setValue("daterangefield_startdate", null);
		this.getModel().setValue("daterangefield_enddate", null);
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		// A missing orgid adds no organisation filter.
		Object orgId = param.getCustomParam("orgid");
		if (orgId != null) {
			FilterCondition condition = new FilterCondition("org", "=", orgId);
			filters.add(condition);
		}
		return filters;
	}

	@Override
	public Map<String, BillSortType> getSortMap() {
		Map<String, BillSortType> sortMap = super.getSortMap();
		sortMap.put("biztime", BillSortType.DESC);
		sortMap.put("createtime", BillSortType.DESC);
		return sortMap;
	}

	@Override
	public void setModelValue() {
		super.setModelValue();
		// showentrybox must hold a value, because unboxing a null Boolean throws.
		boolean showEntryBox = (Boolean) this.getModel().getValue("showentrybox");
		if (!showEntryBox) {
			// Rows are summarised by material only when the entry box is hidden.
			summaryFields(new String[] { "material" });
		}
	}

	public String getTargetMobFormKey() {
		return "mobim_transoutbilledit";
	}
	

}
