/*
 * Source-bill picker whose target form is the transfer apply edit form. Each override first calls
 * super and then adjusts its result, so base filters, sort keys and model values are kept. It
 * clears the default date range, limits bills to the org passed as orgid, sorts by bizdate and
 * createtime descending, and after model values are set either fills each row's total or
 * summarises rows by material.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.List;
import java.util.Map;

import kd.bos.form.MobileFormShowParameter;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.plugin.tpl.basetpl.botp.BotpSrcBillPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransApplyBillBotpPlugin extends BotpSrcBillPlugin {

    @Override
    public void setDefaultDate() {
        super.setDefaultDate();
        // Both ends of the date range are nulled after the base defaults are applied, so no date
        // window limits the listed bills.
        getModel().setValue("daterangefield_startdate", null);
        getModel().setValue("daterangefield_enddate", null);
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
        Object orgId = param.getCustomParam("orgid");
        // Without an orgid parameter, no org condition is added and only the base filters apply.
        if (orgId != null) {
            FilterCondition condition = new FilterCondition("org", "=", orgId);
            filters.add(condition);
        }
        return filters;
    }

    @Override
    public Map<String, BillSortType> getSortMap() {
        Map<String, BillSortType> sortMap = super.getSortMap();
        // Adds descending bizdate and createtime keys to whatever the base map holds; a base entry
        // under the same key is overwritten.
        sortMap.put("bizdate", BillSortType.DESC);
        sortMap.put("createtime", BillSortType.DESC);
        return sortMap;
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        boolean showEntryBox = (Boolean) getModel().getValue("showentrybox");
        // When entry rows are shown, each row's total is filled from its amount with tax;
        // otherwise the rows are summarised by material.
        if (showEntryBox) {
            updateTotalAllAmount();
        } else {
            summaryFields(new String[]{"material"});
        }
    }

    private void updateTotalAllAmount() {
        // The per-row writes sit between beginInit and endInit, and the entry grid is then
        // refreshed explicitly with updateView.
        getModel().beginInit();
        int entryRowCount = getModel().getEntryRowCount(getEntryEntity());
        for (int i = 0; i < entryRowCount; i++) {
            // Example: a row whose billentryamountandtax is 100 gets totalallamount 100; rows are
            // handled by index from 0 to the entry row count minus one.
            Object amountAndTax = getModel().getValue("billentryamountandtax", i);
            getModel().setValue("totalallamount", amountAndTax, i);
        }
        getModel().endInit();
        getView().updateView("entryentity");
    }

    public String getTargetMobFormKey() {
        return "mobim_transapplybilledit";
    }
}
