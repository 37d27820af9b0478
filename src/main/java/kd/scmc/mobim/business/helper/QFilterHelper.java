/*
 * Turns filter inputs into QFilter query conditions: a map of parameter descriptors keyed by
 * field, the value of a multi-select or text field on a data model, or the current user's
 * permitted inventory organizations. Each builder returns null when its input is missing or blank,
 * so callers must check before combining filters. getDefInvQueryFilter chains a permission check,
 * getDefInvQueryOrgId and two fixed status and type conditions. On failure it shows an error and
 * returns the "!=" identity filter from getDefaultFilter, which matches no rows.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.NewInvOrgHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.mobim.common.consts.InvStatusConst;
import kd.scmc.msmob.common.utils.CommonUtils;

/**
 * QFilter工具类
 */
public class QFilterHelper {
    /**
     * Compared against the inventory type field in getDefInvQueryFilter.
     */
    private static final Long INVTYPE_ORDINARY = 688884005529250816L;
    /**
     * This key and the value below form both sides of the identity filter built by
     * getDefaultFilter.
     */
    private static final String IDENT_EQ_KEY = "1";
    private static final Integer IDENT_EQ_VAL = 1;

    /**
     * 根据筛选参数Map，构造QFilter
     *
     * @param filterParams 封装筛选数据的Map
     * @param filterFieldKey 参数对应的字段名标识
     * @param queryField 过滤字段名
     * @return QFilter
     */
    public static QFilter buildFilterByParams(Map<String, Map<String, String>> filterParams, String filterFieldKey, String queryField) {
        QFilter qFilter = null;
        // Every early return here yields null, not an empty filter.
        if (null == filterParams || filterParams.size() == 0) {
            return qFilter;
        }

        Map<String, String> filterInfo = filterParams.get(filterFieldKey);
        if (null == filterInfo || filterInfo.size() == 0) {
            return qFilter;
        }
        // The descriptor holds "datatype" and "value". A datatype matching none of the branches
        // below falls through and returns null.
        String dataType = filterInfo.get("datatype");
        String value = filterInfo.get("value");

        if (StringUtils.isEmpty(value)) {
            return qFilter;
        }

        if ("text".equals(dataType)) {
            // Example: "A,B" gives in [A, B]. Whitespace is not trimmed from the parts.
            if (value.contains(",")) {// 多个文本参数间用逗号分隔，过滤条件为 in
                String[] txtValueArr = value.split(",");
                qFilter = new QFilter(queryField, "in", txtValueArr);
            } else {// 单个文本参数直接以=构建过滤
                // Spaces are stripped only for the blank check, so a value made only of spaces
                // produces no filter.
                String txtValue = value.replaceAll(" ", "");
                if (txtValue.length() > 0) {// 不为空字符串
                    qFilter = new QFilter(queryField, "=", value);
                }
            }

        } else if ("basedata".equals(dataType)) {// 基础资料参数，过滤条件为 =
            // A non-numeric value throws NumberFormatException rather than returning null.
            long id = Long.parseLong(value);
            qFilter = new QFilter(queryField, "=", id);

        } else if ("multibasedata".equals(dataType)) {// 多选基础资料参数，过滤条件为 in
            // Each part must parse as a Long. "3,7" gives in [3, 7], while an empty part, as in
            // "3,,7", throws NumberFormatException.
            String[] ids = value.split(",");
            List<Long> idList = new ArrayList<Long>(10);
            for (String id : ids) {
                idList.add(Long.valueOf(id));
            }
            qFilter = new QFilter(queryField, "in", idList);

        } else if ("qty".equals(dataType)) {// 数量参数，过滤条件为 =
            // Text that is not a valid decimal throws NumberFormatException.
            BigDecimal qty = new BigDecimal(value);
            qFilter = new QFilter(queryField, "=", qty);
        }

        return qFilter;
    }

    /**
     * 构造多选基础资料字段的QFilter
     *
     * @param model 数据模型
     * @param filterFieldKey 多选基础资料字段标识
     * @param queryField 过滤字段名
     * @return QFilter
     */
    public static QFilter buildMultiSelectFilter (IDataModel model, String filterFieldKey, String queryField) {
        // The field value is read as a collection of rows. From each row, the object at property
        // index 1 is taken and its "id" is used.
        DynamicObjectCollection multiSelBaseDatas = (DynamicObjectCollection) model.getValue(filterFieldKey);
        if (null == multiSelBaseDatas) {
            return null;
        }
        int multiBDSize = multiSelBaseDatas.size();

        QFilter multiSelBDFilter = null;
        // One selection uses "=" and several use "in". An empty collection leaves the filter null.
        if (multiBDSize == 1) {// 多选基础资料只选择了一个基础资料
            long baseDataId = multiSelBaseDatas.get(0).getDynamicObject(1).getLong("id");
            multiSelBDFilter = new QFilter(queryField, "=", baseDataId);

        } else if (multiBDSize > 1) {// 多选基础资料选择了多个基础资料
            List<Long> multiSelBDIds = new ArrayList<>(10);
            for (DynamicObject baseDataDy : multiSelBaseDatas) {
                long baseDataId = baseDataDy.getDynamicObject(1).getLong("id");
                multiSelBDIds.add(baseDataId);
            }
            multiSelBDFilter = new QFilter(queryField, "in", multiSelBDIds);
        }

        return multiSelBDFilter;
    }

    /**
     * 构造文本字段的QFilter
     *
     * @param model 数据模型
     * @param separator 分隔符
     * @param filterFieldKey 文本字段标识
     * @param queryField 过滤字段名
     * @return QFilter
     */
    public static QFilter buildTextFilter(IDataModel model, String separator, String filterFieldKey, String queryField) {
        // A field holding a non-String value throws ClassCastException here.
        String txtValue = (String) model.getValue(filterFieldKey);
        if(StringUtils.isEmpty(txtValue)){
            return null;
        }

        String txtValueTmp = txtValue.replaceAll(" ", "");
        if(txtValueTmp.length() == 0){// 文本字段去除空格后为空字符串
            return null;
        }

        // The separator is a regular expression, as String.split expects, so characters such as
        // "|" or "." must be escaped. Unlike buildFilterByParams, a single value still gives an
        // "in" filter.
        String[] txtValueArr = txtValue.split(separator);
        return new QFilter(queryField, "in", txtValueArr);
    }

    /**
     * 获取默认库存组织过滤条件
     *
     * @return QFilter
     */
    public static QFilter getDefInvQueryFilter(IFormView view, String formId, String orgField, String invStatusField, String invTypeField) {
        // Permission is checked before the organization lookup, so a user without rights gets that
        // specific message.
        boolean checkResult = PermissionHelper.checkInvOrgPermOfUser(formId);
        if (!checkResult) {
            //当前用户在现已启用的库存组织中没有任何有权限查询的库存组织！
            view.showErrorNotification(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_USE_INVORG()));
            return getIdentNotEqFilter();
        }
        // Null here means the user may access no started organization.
        Long defInvQueryOrgId = getDefInvQueryOrgId(view, formId);
        if (defInvQueryOrgId == null) {
            view.showErrorNotification(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_ENABLED_INV()));
            return getIdentNotEqFilter();
        }
        // All three conditions are joined with AND.
        QFilter qFilter = new QFilter(orgField, "=", defInvQueryOrgId);
        qFilter.and(invStatusField, "=", InvStatusConst.INVSTATUS_AVAILABLE);
        qFilter.and(invTypeField, "=", INVTYPE_ORDINARY);
        return qFilter;
    }

    /**
     * @Description 获取默认查询组织id，优先使用传参的主组织id
     */
    public static Long getDefInvQueryOrgId(IFormView view, String formId) {
        FormShowParameter showParameter = view.getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        // 0 is the default when no "orgid" custom parameter is passed. It is then replaced below
        // unless 0 is itself a permitted id.
        Long orgId = 0L;
        Object org = customParams.get("orgid");
        if (null != org) {
            orgId = Long.parseLong(org.toString());
        }

        // A null or empty result means no usable organization, and the caller reports that.
        Object[] orgIdList = NewInvOrgHelper.getHasPermissionAndStartedInvOrgIds(formId);
        if (null == orgIdList || orgIdList.length == 0) {
            return null;
        }

        List<Long> invPermOrgIdList = new ArrayList<>(10);
        for (Object invPermOrg : orgIdList) {
            // Ids are converted through their text form, so any numeric type compares as a Long in
            // the contains check.
            invPermOrgIdList.add(Long.valueOf(invPermOrg.toString()));
        }
        // Example: orgid 5 with permitted ids [3, 7] returns 3, while orgid 7 returns 7.
        if (!invPermOrgIdList.contains(orgId)) {
            // 传参组织不在有权限的库存组织中时，取第一个有权限的库存组织
            orgId = invPermOrgIdList.get(0);
        }
        return orgId;
    }

    /**
     * 获取一个过滤条件为 1 = 1 的QFilter
     */
    public static QFilter getIdentEqFilter() {
        return getDefaultFilter("=");
    }

    /**
     * 获取一个过滤条件为 1 != 1 的QFilter
     * 一些场景下，限制用户只查看无权限或无效对象的数据，此时可使用该方法
     */
    public static QFilter getIdentNotEqFilter() {
        return getDefaultFilter("!=");
    }

    /**
     * Compares the constant key "1" against the value 1 with the given operator. "=" matches every
     * row and "!=" matches none. Any other operator string is passed through unchanged.
     */
    public static QFilter getDefaultFilter(String operatorKey) {
        return new QFilter(IDENT_EQ_KEY, operatorKey, IDENT_EQ_VAL);
    }

}
