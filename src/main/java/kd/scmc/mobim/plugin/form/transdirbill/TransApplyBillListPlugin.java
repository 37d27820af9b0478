/*
 * Mobile list of transfer apply bills. getFilters builds on the base filters: first an org in-list
 * of every org on which the current user has permission for the PC entity, then, when an orgid
 * parameter is present, the conditions returned by the remote
 * InvListFilter4Mobile.getTransApplyListFilter service plus an exact org.id match. After the base
 * model values are set, rows are summarised by material.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillListPlugin;
import kd.scmc.msmob.common.utils.ConverterUtils;
import kd.scmc.msmob.pojo.FilterCondition;

public class TransApplyBillListPlugin extends MobImBillListPlugin implements ITransApplyBillPagePlugin {

    private static final Log LOG = LogFactory.getLog(TransApplyBillListPlugin.class);

    @Override
    public void setModelValue() {
        super.setModelValue();
        summaryFields(new String[]{"material"});
    }

    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = super.getFilters();
        // The permission filter is added before the orgid filters, so both restrict the list
        // together.
        addAllPermOrgsFilter(filters);
        addFilters(filters);
        return filters;
    }

    private void addFilters(List<FilterCondition> qFilters) {
        MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
        Object orgIdParam = param.getCustomParam("orgid");
        // orgid is parsed from its string form, so 1001 or "1001" both give 1001L; a non-numeric
        // value makes Long.valueOf throw NumberFormatException.
        Long orgId = orgIdParam == null ? null : Long.valueOf(orgIdParam.toString());
        if (orgId != null) {
            String pcEntityKey = getPcEntityKey();
            List<Long> mainOrgIds = Collections.singletonList(orgId);
            LOG.info("调用scmc.im.InvListFilter4Mobile.getTransApplyListFilter接口前的入参【mainOrgIds】= {}, 【entityName】 = {}", mainOrgIds, pcEntityKey);
            // The service gets the single org wrapped in a list and the PC entity key, and returns
            // QFilter objects that are converted to FilterCondition before being added.
            @SuppressWarnings("unchecked")
            List<QFilter> transApplyListFilters = (List<QFilter>) DispatchServiceHelper.invokeBizService("scmc", "im", "InvListFilter4Mobile",
                    "getTransApplyListFilter", new Object[]{mainOrgIds, pcEntityKey});
            LOG.info("调用scmc.im.InvListFilter4Mobile.getTransApplyListFilter接口的返回值 = {}", transApplyListFilters);
            // A null or empty service result adds nothing from the service, but the org.id
            // condition below is still added.
            if (transApplyListFilters != null && transApplyListFilters.size() > 0) {
                List<FilterCondition> filterConditionList = ConverterUtils.getFilterConditionList(transApplyListFilters);
                qFilters.addAll(filterConditionList);
            }
            // Example: with orgid 1001, the list ends with the permission in-filter, any service
            // filters, then org.id = 1001.
            FilterCondition condition = new FilterCondition("org.id", "=", orgId);
            qFilters.add(condition);
        }
    }

    private void addAllPermOrgsFilter(List<FilterCondition> qFilters) {
        // 当前用户对该单据有权限的所有组织ID集合
        long userId = RequestContext.get().getCurrUserId();
        List<Long> allPermOrgFromUser = PermissionHelper.getAllPermOrgsFromUser(userId, getPcEntityKey());
        // A null permission list adds no org restriction.
        if (allPermOrgFromUser != null) {
            FilterCondition condition = new FilterCondition("org", "in", allPermOrgFromUser);
            qFilters.add(condition);
        }
    }

}
