/*
 * Shows the inventory age bar chart on the home page, but only when the card setting is present
 * and the user holds the report permission. Otherwise the chart panel is hidden. When shown, the
 * report query runs in a task keyed on the page id. That task caches a copy of the result and
 * writes its cache id into the page cache under "datasetid". A client callback named "chart" is
 * then scheduled for 1000 ms.
 */
package kd.scmc.mobim.common.design.hompage.region;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.threads.ThreadPools;
import kd.scmc.mobim.business.helper.InvBillAgeReportHelper;
import kd.scmc.msmob.business.helper.PermissionHelper;
import kd.scmc.msmob.business.helper.SchemeOpHelper;
import kd.scmc.msmob.common.design.homepage.region.CheckPermissionSingleRegion;
import kd.scmc.msmob.pojo.CardData;

public class MobimDataAnalysisRegion extends CheckPermissionSingleRegion {

    public MobimDataAnalysisRegion(String parentContainerName, String containerName, String homePageCardKey,
                                   IFormView view) {
        super(parentContainerName, containerName, homePageCardKey,view);
    }

    /**
     * Checks the current org against the "im_invagereport" entity in app "im" for the given
     * permission item.
     */
    public Boolean singleCheckPermission() {
       return PermissionHelper.checkPermission(getOrgId(), "im", "im_invagereport", "47150e89000000ac");
    }

    @Override
    public void buildControl(ContainerAp<?> homePageContainer, CardData setting, IFormView view) {
        // The base card is built first, then the chart panel is shown or hidden.
        super.buildControl(homePageContainer,setting,view);
        buildBarChart(setting);
    }

    /**
     * build bar chart
     *
     * @param setting page setting from VM
     */
    private void buildBarChart(CardData setting) {
        Boolean isPerm = singleCheckPermission();
        // Both conditions are required; failing either falls through to hiding
        // "materialagereportflex".
        if (isPresent(setting) && isPerm) {
            getView().setVisible(Boolean.TRUE, new String[]{"materialagereportflex"});
            DynamicObject scheme = SchemeOpHelper.getRecentScheme("invBillAgeReport");

            Label nameLabel = getView().getControl("schemename");
            String labelName;
            // The label shows the default-scheme text when no recent "invBillAgeReport" scheme
            // exists, and the recent-scheme text otherwise.
            if (scheme == null) {
                labelName = ResManager.loadKDString("默认方案", "AppHomeV4Plugin_1", "scmc-mobim-form", new Object[0]);
            } else {
                labelName = ResManager.loadKDString("最近方案", "AppHomeV4Plugin_2", "scmc-mobim-form", new Object[0]);
            }
            nameLabel.setText(labelName);

            // The page cache is fetched here so the task writes its result into this page's cache.
            IPageCache pageCache = getView().getPageCache();
            // The org is read inside the task, and the filter is derived from it through the
            // helper.
            ThreadPools.executeOnce(getView().getPageId(), () -> {
                    Object org = getView().getModel().getValue("org");
                    DynamicObject filterDyn = InvBillAgeReportHelper.getDynamicObjectByScheme(org);
                    ReportQueryParam queryParam = InvBillAgeReportHelper.getReportQueryParam(filterDyn);
                    DataSet dataSet = InvBillAgeReportHelper.query(queryParam);
                    CacheHint hint = new CacheHint();
                    // 60 * 60 * 1000 = 3,600,000 ms, so the cached dataset is kept for one hour.
                    hint.setTimeout(60 * 60 * 1000);
                    try {
                        // The cache is built from a copy, and the original DataSet is closed in
                        // finally even if caching throws.
                        CachedDataSet cachedDataSet = dataSet.copy().cache(hint);
                        String id = cachedDataSet.getCacheId();
                        pageCache.put("datasetid", id);
                    } finally {
                        dataSet.close();
                    }
            });

            // These page-cache values are set when the callback is scheduled. "datasetid" exists
            // only once the query task has finished.
            pageCache.put("latencyTime", String.valueOf(1000));
            pageCache.put("counter", String.valueOf(1));
            getView().addClientCallBack("chart", 1000);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"materialagereportflex"});
        }
    }
}
