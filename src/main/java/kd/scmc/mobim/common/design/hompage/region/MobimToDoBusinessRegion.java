/*
 * Home-page card that counts bills awaiting action for the current org. It covers purchase
 * receipts, sales outbound and purchase inbound bills within the card's date range, and writes
 * each count into its label. It also maps shared permission results onto this card's flex panels.
 */
package kd.scmc.mobim.common.design.hompage.region;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.mobim.business.helper.AppHomePermissionHelper;
import kd.scmc.msmob.common.design.homepage.region.CheckPermissionMultipleRegion;
import kd.scmc.msmob.common.utils.DateUtils;
import kd.scmc.msmob.pojo.CardData;

public class MobimToDoBusinessRegion extends CheckPermissionMultipleRegion {

    public MobimToDoBusinessRegion(String parentContainerName, String containerName, String homePageCardKey,
                                   IFormView view) {
        super(parentContainerName, containerName, homePageCardKey,view);
    }

    /**
     * Keeps only the permissions whose key is in the control map, re-keyed by panel name. For
     * example, "mobim_purinbill" → true becomes "submitpurinflex" → true. Any permission with no
     * mapped key is dropped.
     */
    public Map<String, Boolean> checkPermission() {
        Map<String, String> controlMap = getControlMap();
        Map<String, Boolean> permissionMap = AppHomePermissionHelper.checkPermission(getView());
        Map<String, Boolean> result = new HashMap<>(4);
        permissionMap.entrySet().stream().filter(entry -> controlMap.containsKey(entry.getKey()))
                .forEach(item -> result.put(controlMap.get(item.getKey()), item.getValue()));
        return result;
    }

    @Override
    public void buildControl(ContainerAp<?> homePageContainer, CardData setting, IFormView view) {
        // The base card is built first, then the three labels are filled for the region's org.
        super.buildControl(homePageContainer,setting,view);
        setToDoBusinessCard(getOrgId());
    }

    public void setToDoBusinessCard(Long orgId) {
        Date startDate = (Date) getView().getModel().getValue("todobusiness_startdate");
        Date endDate = (Date) getView().getModel().getValue("todobusiness_enddate");

        Label purRecLab = getView().getControl("submitpurreccount");
        Label purInLab = getView().getControl("submitpurincount");
        Label saleOutLab = getView().getControl("submitsaleoutcount");

        setToDoBusinessText(orgId, "im_purreceivebill", startDate, endDate, purRecLab);
        setToDoBusinessText(orgId, "im_saloutbill", startDate, endDate, saleOutLab);
        setToDoBusinessText(orgId, "im_purinbill", startDate, endDate, purInLab);
    }

    private void setToDoBusinessText(Long orgId, String entityName, Date startDate, Date endDate,
                                     Label label) {
        int billCount = getBillCount(orgId,entityName,startDate,endDate);
        // The count is shown as plain text, so an empty result displays "0".
        label.setText(billCount + "");
    }

    private int getBillCount(Long orgId, String entityName, Date startDate, Date endDate) {
        // The end date is moved to that day's end time, so bills dated any time on the end day
        // still fall within "<=".
        Date custEndDate = DateUtils.getDayEndTime(endDate);
        QFilter qFilter = new QFilter("org", "=", orgId);
        // Matches bills of this org with billstatus "B" and biztime between the start date and the
        // end of the end day.
        qFilter.and(new QFilter("billstatus", "=", "B"));
        qFilter.and(new QFilter("biztime", ">=", startDate));
        qFilter.and(new QFilter("biztime", "<=", custEndDate));
        // Both DataSets are closed by try-with-resources, even when counting throws.
        try (DataSet queried = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityName,
                "id,billno,createtime", new QFilter[]{qFilter}, null);
             DataSet billCount = queried.distinct()) {
            return billCount.count("id", false);
        }
    }

    /**
     * A new map is built on every call. Its keys are permission-map keys and its values are this
     * card's flex panel names.
     */
    private Map<String, String> getControlMap(){
        Map<String, String> keyMap = new HashMap<>(4);
        keyMap.put("mobim_purreceivebill","submitpurrecflex");
        keyMap.put("out_order_list","submitsaleoutflex");
        keyMap.put("mobim_purinbill","submitpurinflex");
        return keyMap;
    }

}
