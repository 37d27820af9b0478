/*
 * Source-bill picker whose target is the mobile edit form mobim_transinbilledit. It clears the
 * default date range after the base sets it and adds an org.number filter when an orgBillNo custom
 * parameter is present. It also adds descending sorts on biztime and createtime to the base sort
 * map.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransOutBillBotpToTransInBillPlugin extends BotpSrcBillPlugin {

	@Override
	public void setDefaultDate() {
		super.setDefaultDate();
		// Both ends are cleared after super.setDefaultDate, so the base defaults do not limit the
		// list by date.
		this.getModel().setValue("daterangefield_startdate", null);
		this.getModel().setValue("daterangefield_enddate", null);
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		if (StringUtils.isNotEmpty(orgNumber)) {
			FilterCondition condition = new FilterCondition("org.number", "=", orgNumber);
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
		boolean showEntryBox = (boolean) getModel().getValue("showentrybox");
		// Material summaries are added only when the entry box is hidden. The showentrybox value
		// is unboxed to boolean, so it must not be null.
		if (!showEntryBox) {
			summaryFields(new String[] { "material" });
		}
	}

	public String getTargetMobFormKey() {
		return "mobim_transinbilledit";
	}
}
