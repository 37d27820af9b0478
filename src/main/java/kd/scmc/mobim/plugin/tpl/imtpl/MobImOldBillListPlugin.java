/*
 * Narrows a mobile inventory bill list using custom parameters passed in by whoever opened the
 * list. When the list builds its filters, a yyyy-MM-dd start and end date pair becomes an
 * inclusive range on biztime. Each entry of paramKey is then paired by index with filterKey and
 * entityKey to add equality filters. The same start and end pair also seeds the default values of
 * the biztime filter column, so the filter the user sees matches the range applied.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.scmc.mobim.business.webservicehelper.SpeechRecognitionHelper;
import kd.scmc.mobim.common.utils.RegExpUtils;

public class MobImOldBillListPlugin extends AbstractMobListPlugin {
    private static final Log LOG = LogFactory.getLog(MobImOldBillListPlugin.class);

    private static final String ORG_FROM_PARENT = "orgBillNo";
    private static final String ORG_NUM = "org.number";
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";

    /**
     * setFilter reads these three arrays in parallel by index, so they must keep the same length
     * and order; for example, index 0 pairs orgBillNo with org.number and bos_org.
     */
    protected String[] paramKey = { "orgBillNo", "org", "warehouse", "material" };
    protected String[] filterKey = { ORG_NUM, "org.name", "billentry.warehouse.name",
            "billentry.material.masterid.name" };
    protected String[] entityKey = { "bos_org", "bos_org", "bd_warehouse", "bd_material" };

    @Override
    public void mobFilterSortInit(MobFilterSortInitArgs args) {
        super.mobFilterSortInit(args);
        MobileListShowParameter param = (MobileListShowParameter) this.getView().getFormShowParameter();
        // Defaults are set only when both dates are present; a lone start or end date leaves the
        // column alone, just as addDateFilter adds no range then.
        if (param.getCustomParam("startdate") != null && param.getCustomParam("enddate") != null) {
            args.getFilterColumn("biztime")
                    .setDefaultValues(new Object[] { param.getCustomParam("startdate"), param.getCustomParam("enddate") });

        }
    }

    /**
     * Adds conditions in place to the list the event holds: the date range first, then one filter
     * per parameter key that carries a usable value.
     */
    public void setFilter(SetFilterEvent e) {
        MobileListShowParameter param = (MobileListShowParameter) this.getView().getFormShowParameter();
        List<QFilter> qFilters = e.getQFilters();
        //判断是否根据日期过滤
        addDateFilter(param, qFilters);
        // 根据传入参数设置过滤条件
        for (int i = 0; i < paramKey.length; i++) {
            addFilterFromParam(param, qFilters, paramKey[i], filterKey[i], entityKey[i]);
        }

    }

    /**
     * <p>
     * 从列表的传参中取值，作为列表的过滤条件的值
     * </p>
     *
     * @param paramKey 参数ID
     * @param filterKey 过滤字段
     * @param entityKey 实体key
     */
    private void addFilterFromParam(MobileListShowParameter param, List<QFilter> qFilters, String paramKey,
            String filterKey, String entityKey) {
        String key = (String) param.getCustomParam(paramKey);
        if (!StringUtils.isEmpty(key)) {
            // orgBillNo is compared to org.number as given. Other keys must pass
            // RegExpUtils.isNumber and are turned by SpeechRecognitionHelper.getFilterParamName,
            // using the entity key, into the value matched against the name field. A non-numeric
            // value adds no filter.
            if (ORG_FROM_PARENT.equals(paramKey)) {

                qFilters.add(new QFilter(filterKey, "=", key));
            } else {
                if (RegExpUtils.isNumber(key)) {

                    qFilters.add(
                            new QFilter(filterKey, "=", SpeechRecognitionHelper.getFilterParamName(key, entityKey)));
                }
            }
        }
    }

    /**
     * 判断是否根据日期过滤
     */
    private void addDateFilter(MobileListShowParameter param, List<QFilter> qFilters) {
        if (param.getCustomParam("startdate") != null && param.getCustomParam("enddate") != null) {

            // SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one
            // across requests.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate;
            Date endDate;
            try {
                startDate = sdf.parse((String) param.getCustomParam("startdate"));
                endDate = sdf.parse((String) param.getCustomParam("enddate"));
                // Both bounds are inclusive. The end date parses to the start of its day, so if
                // biztime holds a time of day, records later on that day fall outside the <=
                // bound.
                QFilter startBizTime = new QFilter("biztime", ">=", startDate);
                QFilter endBizTime = new QFilter("biztime", "<=", endDate);
                qFilters.addAll(Arrays.asList(startBizTime, endBizTime));
            } catch (ParseException e) {
                LOG.warn("日期参数格式异常，未根据日期过滤。开始时间：" + param.getCustomParam("startdate") + "结束时间："
                        + param.getCustomParam("enddate"));
                return;
            }
        }

    }

}
