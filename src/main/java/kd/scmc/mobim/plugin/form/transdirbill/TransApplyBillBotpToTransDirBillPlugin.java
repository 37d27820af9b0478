/*
 * Source-bill picker for the transfer apply bill whose target form is the direct transfer edit
 * form. Every override delegates to super first and then changes the result: the default date
 * range is cleared, bills are limited to the orgid parameter's org, sorting is by biztime then
 * createtime descending, and rows are summarised by material only when entry rows are hidden.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.List;
import java.util.Map;

import kd.bos.form.MobileFormShowParameter;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransApplyBillBotpToTransDirBillPlugin extends BotpSrcBillPlugin {

    @Override
    public void setDefaultDate() {
        super.setDefaultDate();
        // Nulling both range ends after the base defaults leaves the bill list without a date
        // limit.
        getModel().setValue("daterangefield_startdate", null);
        getModel().setValue("daterangefield_enddate", null);
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
        Object orgId = param.getCustomParam("orgid");
        // A missing orgid adds no org condition, leaving only the base filters.
        if (orgId != null) {
            FilterCondition condition = new FilterCondition("org", "=", orgId);
            filters.add(condition);
        }
        return filters;
    }

    @Override
    public Map<String, BillSortType> getSortMap() {
        Map<String, BillSortType> sortMap = super.getSortMap();
        // Sorts on biztime, where the transfer apply source picker uses bizdate; both keys are
        // descending and overwrite base entries of the same name.
        sortMap.put("biztime", BillSortType.DESC);
        sortMap.put("createtime", BillSortType.DESC);
        return sortMap;
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        boolean showEntryBox = (Boolean) getModel().getValue("showentrybox");
        // Unlike the transfer apply source picker, nothing is filled per row when entries are
        // shown.
        if (!showEntryBox) {
            summaryFields(new String[]{"material"});
        }
    }

    public String getTargetMobFormKey() {
        return "mobim_transdirbilledit";
    }
}
