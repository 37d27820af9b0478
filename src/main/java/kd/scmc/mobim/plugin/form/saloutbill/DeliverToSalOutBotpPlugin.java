/*
 * Sets up the mobile page that lists delivery notices and pushes them down into a sales outbound
 * bill. The page opens with empty date-range and multi-select filters, and after binding the date
 * filter gets a localized prompt. When entries are collapsed, rows are merged by material. Bills
 * sort newest first by business date and then by creation time, and the outbound edit form is
 * named as the push target.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.scmc.mobim.plugin.tpl.imtpl.MobimBotpSrcBillPlugin;
import kd.scmc.msmob.common.enums.BillSortType;

/**
 * @Description:发货通知单查询下推-销售出库单
 */
public class DeliverToSalOutBotpPlugin extends MobimBotpSrcBillPlugin {

    private static final String BIZ_DATE = "bizdate";

    private static final String CREATE_TIME = "createtime";

    /**
     * Both date bounds start as null and the multi-select filter starts as an empty array, so the
     * page first opens with no date or basedata restriction.
     */
    protected Map<String, Object> getInitFilterInfo() {
        Map<String, Object> initFilterInfo = new HashMap<>(16);
        initFilterInfo.put("daterangefield_startdate", null);
        initFilterInfo.put("daterangefield_enddate", null);
        initFilterInfo.put("mulbasedatafield", new Object[0]);
        return initFilterInfo;
    }

    /**
     * 设置日期范围过滤的提示文字
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String bizDatePrompt = ResManager.loadKDString("通知日期", "DeliverToSalOutBotpPlugin_0",
            "scmc-mobim-form", new Object[0]);
        setFilterKeyPrompt("daterangefield", bizDatePrompt);
    }

    @Override
    public void setModelValue() {
        super.setModelValue();
        boolean showEntryBox = (boolean) getModel().getValue("showentrybox");
        // 未展开分录时需要对单据数据和分录数据中的物料进行汇总
        if (!showEntryBox) {
            summaryFields(new String[] {"material"});
        }
    }

    /**
     * 设置排序
     *
     * @return 排序
     */
    @Override
    public Map<String, BillSortType> getSortMap() {
        Map<String, BillSortType> sortMap = super.getSortMap();
        // Both keys are added to the inherited sort map, and both sort descending.
        sortMap.put(BIZ_DATE, BillSortType.DESC);
        sortMap.put(CREATE_TIME, BillSortType.DESC);
        return sortMap;
    }

    public String getTargetMobFormKey() {
        // 出库单编辑分页
        return "mobim_saloutbilledit";
    }
}
