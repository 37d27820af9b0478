/*
 * Turns a saved age-report filter (entity mobim_invbillagefilter) into a ReportQueryParam, runs
 * the inventory bill-age query on it, and builds the bucket labels and chart colors for the
 * result. The filter is kept as the recent scheme under "invBillAgeReport".
 * getDynamicObjectByScheme(Object) restores it or, on first use, saves and returns a default.
 * getReportQueryParam and getGroups both walk the "entryentity" interval rows in the same order:
 * one sends them to the query, the other labels the buckets.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.im.report.invbillagereport.InvBillAgeRptQuery;
import kd.scmc.msmob.business.helper.SchemeOpHelper;

import org.apache.commons.lang3.StringUtils;

public class InvBillAgeReportHelper {
    private static Log LOG = LogFactory.getLog(InvBillAgeReportHelper.class);

    /**
     * Any Throwable is logged by its message alone and replaced by a KDBizException with a
     * localized message, so callers see a single business error type.
     */
    public static DataSet query(ReportQueryParam queryParam) {
        InvBillAgeRptQuery invBillAgeRptQuery = new InvBillAgeRptQuery();
        try {
            return invBillAgeRptQuery.query(queryParam,null);

        } catch (Throwable throwable) {
            LOG.error(throwable.getMessage());
            String msg = ResManager.loadKDString("调用库存账龄分析查询报错", "InvBillAgeReportHelper_5", "scmc-mobim-form");
            throw new KDBizException(msg);
        }
    }

    public static ReportQueryParam getReportQueryParam(DynamicObject filterDyn) {
        ReportQueryParam queryParam = new ReportQueryParam();
        FilterInfo filter = new FilterInfo();

        String analysis = filterDyn.getString("ageanalysis");
        filter.addFilterItem("ageanalysis", analysis, CompareTypeEnum.CHECKBOXEQUAL.getId());
        String analysisValue = "1";
        // The end date is sent only when ageanalysis is "1"; the default "0" written by
        // saveRecentScheme sends no enddate item.
        if (analysisValue.equals(analysis)) {
            filter.addFilterItem("enddate", filterDyn.getDate("enddate"), CompareTypeEnum.EQUAL.getId());
        }
        filter.addFilterItem("orghead", filterDyn.getDynamicObject("orghead"), CompareTypeEnum.ORGEQUAL.getId());

        filter.addFilterItem("materialgroupstandard", filterDyn.getDynamicObject("materialgroupstandard"), CompareTypeEnum.ORGEQUAL.getId());
        DynamicObjectCollection collection = filterDyn.getDynamicObjectCollection("entryentity");
        List<Integer> intervalDays = new ArrayList<>(32);
        for(int i = 0; i < collection.size(); i++){
            DynamicObject entry = collection.get(i);
            int day = entry.getInt("intervaldays");
            intervalDays.add(day);
        }
        // A trailing 0 always follows the rows: rows of 7 and 30 days give "7,30,0", and no rows
        // give "0".
        intervalDays.add(0);
        String join = StringUtils.join(intervalDays, ",");
        filter.addFilterItem("intervaldays", join, "=");

        queryParam.setFilter(filter);
        return queryParam;
    }

    /**
     * Builds consecutive day ranges from the running total end, then one open-ended label starting
     * at end. Rows of 7 and 23 days give "0-6", "7-29" and an open-ended label from 30. No rows
     * give only the open-ended label from 0.
     */
    public static List<String> getGroups(DynamicObject filterDyn) {
        DynamicObjectCollection collection = filterDyn.getDynamicObjectCollection("entryentity");
        int size = collection.size();
        List<String> groupList = new ArrayList<>(size);
        int end = 0;
        for(int i = 0; i < collection.size(); i++) {
            DynamicObject entry = collection.get(i);
            int day = entry.getInt("intervaldays");
            int start = end;
            end = day + end;
            // A row of zero days or fewer ends the scan, so rows after it get no label.
            if (day <= 0) {
                break;
            }
            String msg = ResManager.loadKDString("%1$s-%2$s天", "InvBillAgeReportHelper_0", "scmc-mobim-form");
            groupList.add(String.format(msg, start, end - 1));
        }
        String msg = ResManager.loadKDString("%s天以上", "InvBillAgeReportHelper_1", "scmc-mobim-form");
        groupList.add(String.format(msg,end));
        return groupList;
    }

    /**
     * Restores the filter from the latest scheme, or builds and saves a default from org when none
     * exists yet.
     */
    public static DynamicObject getDynamicObjectByScheme(Object org) {
        DynamicObject scheme = SchemeOpHelper.getRecentScheme("invBillAgeReport");
        DynamicObject filterDyn;
        if (scheme == null) {
            filterDyn = saveRecentScheme(org);
        } else {
            filterDyn = getDynamicObjectByScheme(scheme);
        }
        return filterDyn;
    }

    public static DynamicObject getDynamicObjectByScheme(DynamicObject scheme) {
        String filterContent = scheme.getString("content_tag");
        DynamicObject ageFilter = BusinessDataServiceHelper.newDynamicObject("mobim_invbillagefilter");
        // saveRecentScheme serializes a one-element array, so element 0 is the filter.
        Object[] filterDyns = DynamicObjectSerializeUtil.deserialize(filterContent, ageFilter.getDynamicObjectType());
        return (DynamicObject) filterDyns[0];
    }

    /**
     * Builds the default filter. org must be a DynamicObject, and its id and name go into a new
     * bos_org reference. The material group standard is loaded by a fixed id, age analysis is "0",
     * and there is one 7-day interval row.
     */
    public static DynamicObject saveRecentScheme(Object org) {
        DynamicObject orgDyn = (DynamicObject) org;

        DynamicObject materialGroupStandardId = BusinessDataServiceHelper.loadSingle(730148448254487552L, "bd_materialgroupstandard", "id,name,number,masterid");
        DynamicObject ageFilter = BusinessDataServiceHelper.newDynamicObject("mobim_invbillagefilter");

        DynamicObject bosOrg = BusinessDataServiceHelper.newDynamicObject("bos_org");
        bosOrg.set("id", orgDyn.getPkValue());
        bosOrg.set("name", orgDyn.get("name"));
        ageFilter.set("orghead", bosOrg);

        ageFilter.set("materialgroupstandard", materialGroupStandardId);
        ageFilter.set("ageanalysis", "0");
        DynamicObjectCollection collection = ageFilter.getDynamicObjectCollection("entryentity");
        collection.clear();
        DynamicObject group = new DynamicObject(collection.getDynamicObjectType());
        group.set("intervaldays", 7);
        String groupMsg = ResManager.loadKDString("%1$s-%2$s天", "InvBillAgeReportHelper_0", "scmc-mobim-form");
        // Labeled with the range 0 to 6, which is what getGroups yields for a single 7-day row.
        group.set("invagegroup", String.format(groupMsg, 0, 6));
        String nameMsg = ResManager.loadKDString("分组%s", "InvBillAgeReportHelper_2", "scmc-mobim-form");
        group.set("groupname", String.format(nameMsg, 1));
        collection.add(group);
        List<String> description = new ArrayList<>(5);
        String dateMsg = ResManager.loadKDString("即时库存", "InvBillAgeReportFilterPlugin_0", "scmc-mobim-form");
        description.add(dateMsg);
        description.add(orgDyn.getString("name"));
        description.add(materialGroupStandardId.getString("name"));
        String groupsMsg = ResManager.loadKDString("账龄分组共%s组", "InvBillAgeReportHelper_4", "scmc-mobim-form");
        // The count is 2 because getGroups turns one 7-day row into two buckets: "0-6" and the
        // open-ended one from 7.
        description.add(String.format(groupsMsg, 2));
        String content = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{ageFilter}, ageFilter.getDynamicObjectType());
        // Saved under the key read back by getDynamicObjectByScheme(Object). The description joins
        // the localized mode text, org name, standard name and group count with ";".
        SchemeOpHelper.saveRecentScheme("invBillAgeReport", content, StringUtils.join(description, ";"));
        return ageFilter;
    }

    /**
     * Seven fixed hex colors in a fixed order, in a new list on each call.
     */
    public static List<String> getLabelColorList() {
        List<String> labelColorList = new ArrayList<>(12);
        labelColorList.add("#95DE65");
        labelColorList.add("#FFA940");
        labelColorList.add("#FFD666");
        labelColorList.add("#F57582");
        labelColorList.add("#1890FF");
        labelColorList.add("#45DAD1");
        labelColorList.add("#9F69E2");
        return labelColorList;
    }
}
