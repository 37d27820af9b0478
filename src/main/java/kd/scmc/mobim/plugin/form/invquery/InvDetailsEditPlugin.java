/*
 * Shows inventory balance details on a mobile form, read with SQL from t_im_inv_realbalance. When
 * a new data package is created, it builds a filter from the form's custom parameters and runs a
 * grouped sum query to fill one header row in "entryentity". It then counts the matching rows with
 * non-zero quantity, capped at 1000, pre-creates that many "invdetailentry" rows and fills the
 * first page. The filter string, total count and page size are kept in the page cache, so pager
 * clicks can re-query later pages into the rows that already exist. Clicks and operations expand
 * or collapse the detail panels of single rows, and extension plug-ins may add head and detail
 * fields.
 */
package kd.scmc.mobim.plugin.form.invquery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.mobim.business.helper.StyleHelper;
import kd.scmc.mobim.business.helper.invquery.DefaultInvQueryExpand;
import kd.scmc.mobim.common.utils.CollectionUtils;
import kd.scmc.mobim.common.utils.MobileControlUtils;
import kd.sdk.scmc.mobim.extpoint.IInvQueryExpand;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements PagerClickListener so that pager events from the detail card entry arrive in
 * pagerClick.
 */
public class InvDetailsEditPlugin extends AbstractMobFormPlugin implements PagerClickListener {

    /**
     * Routed in afterDoOperation to the same action as a click on querydetailflexap.
     */
    private static final String OP_QUERYDETAIL = "querydetail";

    private static final String GROUP_HEADFIELDS = "fmaterialid,forgid,fwarehouseid,fownertype,fownerid,finvstatusid";

    /**
     * 事件监听注册
     *
     * @param e 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These keys must match the cases in click; the pager listener makes paging on
        // invdetailentry call pagerClick.
        this.addClickListeners(new String[] {"querydetailflexap", "moreflexap", "pickupflexap"});
        CardEntry entry = (CardEntry)this.getControl("invdetailentry");
        entry.addPagerClickListener(this);
    }

    /**
     * 数据包加载后触发该事件
     *
     * @param e 创建事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();

        // 查询头部信息
        QFilter qFilter = this.getInitQueryFilter(view);
        // The header row must be filled first, because queryAndSetInvDetails reads the material
        // from row 0 of entryentity.
        this.queryPageHeadData(model, qFilter);
        // 查询总数
        // 查询前先清空分录行
        int currEntryRowCount = model.getEntryRowCount("invdetailentry");
        // Clearing first keeps the number of rows equal to the total count, since page queries
        // write to absolute row indexes.
        if (currEntryRowCount > 0) {model.deleteEntryData("invdetailentry");}
        int totalRowCount = this.getInvQueryDataCount(qFilter);
        // With zero rows, no entry rows are created and nothing is put into the page cache.
        if (totalRowCount == 0) {return;}
        // 批量创建分录行
        model.batchCreateNewEntryRow("invdetailentry", totalRowCount);
        // 获取页面设置每页显示条数
        int pageSize = 0;
        // The cached page size wins; otherwise the card entry's configured page rows are used and
        // then cached for later events.
        String pageSizeTmp = pageCache.get("pageSize");
        if (StringUtils.isEmpty(pageSizeTmp)) {
            pageSize = this.getPageSize();
            pageCache.put("pageSize", String.valueOf(pageSize));
        } else {pageSize = Integer.parseInt(pageSizeTmp);}

        // 根据表单分录配置显示字段
        this.queryAndSetInvDetails(qFilter, this.getQueryFieldSet(), this.getShowFieldSet(), 1, pageSize, totalRowCount);
        // The filter is cached as its string form; the query methods accept Object and call
        // toString, so pagerClick can pass this string back.
        pageCache.put("invdetailfilter", qFilter.toString());
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        // Collapses the detail panels of the rows loaded for the first page.
        this.initDetailEntryVisible(totalRowCount);
    }

    /**
     * 获取页面设置的分页大小
     *
     * @return 分页大小
     */
    private int getPageSize() {
        CardEntry cardEntry = (CardEntry)this.getControl("invdetailentry");
        return cardEntry.getPageRow();
    }

    /**
     * 获取分组字段列表，左边字段名称，右边字段别名fid
     *
     * @return 分组字段Map
     */
    public Map<String, String> getGroupByMapFields() {
        // Keys are model field names and values are table columns. LinkedHashMap keeps the
        // insertion order, so the select list, the group by list and the header values stay in the
        // same order.
        Map<String, String> groupByFields = new LinkedHashMap<>(16);
        groupByFields.put("material", "fmaterialid");
        groupByFields.put("org", "forgid");
        groupByFields.put("warehouse", "fwarehouseid");
        groupByFields.put("ownertype", "fownertype");
        groupByFields.put("owner", "fownerid");
        groupByFields.put("invstatus", "finvstatusid");

        IInvQueryExpand defExpand = new DefaultInvQueryExpand();
        // Extensions registered under this point get the same map and may add head fields to it in
        // place; the lambda's return value is not used.
        PluginProxy<IInvQueryExpand> pluginProxy = PluginProxy.create(defExpand, IInvQueryExpand.class,
            "SCMC_MOBIM_INVQUERY_EXPAND_DETAIL_HEAD_FIELDS");
        pluginProxy.callAfter((expand) -> {
            expand.getExpandHeadFields(groupByFields);
            return null;
        });

        return groupByFields;
    }

    /**
     * 查找头部字段信息
     *
     * @param model 模型
     * @param qFilter 查询参数
     */
    private void queryPageHeadData(IDataModel model, QFilter qFilter) {
        Map<String, String> groupByMapFields = this.getGroupByMapFields();
        String groupByFields = CollectionUtils.collectionToStr(groupByMapFields.values());
        // Selects every grouping column plus the summed base quantity, which is read back below by
        // the alias fbaseqty.
        String queryHeadFields = groupByFields + "," + "sum(fbaseqty) as fbaseqty";
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append(" select ");
        sqlBuilder.append(queryHeadFields);
        sqlBuilder.append(" from ");
        sqlBuilder.append("t_im_inv_realbalance ");
        sqlBuilder.append(" where ");
        // The QFilter's string form is used directly as the SQL where clause.
        sqlBuilder.append(qFilter);
        // 启用基础资料分配（自定义条件）
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object someFilter = customParams.get("someFilter");
        // The optional someFilter parameter is appended as raw SQL. The count and detail queries
        // do the same, so all three queries work on the same rows.
        if (someFilter != null && !"".equals(someFilter.toString())) {
            sqlBuilder.append(" and ");
            sqlBuilder.append(someFilter);
        }
        sqlBuilder.append(" group by ");
        sqlBuilder.append(groupByFields);

        // 查询显示
        DataSet headDataSet = DB.queryDataSet("InvDetailsMFormPlugin.afterCreateNewData", new DBRoute("scm"),
            sqlBuilder.toString());
        try {
            // Only the first group row is read, so a single header row is created even if the
            // query returns several groups.
            if (headDataSet.hasNext()) {
                Row row = headDataSet.next();
                int entryRow = model.createNewEntryRow("entryentity");
                BigDecimal baseQty = row.getBigDecimal("fbaseqty");
                for (Map.Entry<String, String> entry : groupByMapFields.entrySet()) {
                    Object value = row.get(entry.getValue());
                    // Values that are null are not set, so those header fields stay empty.
                    if (value != null && !value.equals("0L")) {model.setValue(entry.getKey(), value, entryRow);}
                }
                if (baseQty != null) {model.setValue("baseqty", baseQty, entryRow);}
            }
        } finally {
            // The data set is closed in finally, even when setting values throws.
            headDataSet.close();
        }
    }

    /**
     * 获取初始查询条件
     *
     * @param view 视图
     * @return 初始查询条件
     */
    private QFilter getInitQueryFilter(IFormView view) {
        // Starts from the helper's base filter; each parameter that is present adds one more
        // condition joined with and.
        QFilter qFilter = QFilterHelper.getIdentEqFilter();

        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        // 1.获取参数
        Object materialId = customParams.get("material");
        Object orgId = customParams.get("org");
        Object warehouseId = customParams.get("warehouse");
        String ownerType = (String)customParams.get("ownertype");
        Object ownerId = customParams.get("owner");
        Object invStatusId = customParams.get("invstatus");
        Object baseqtyfrom = customParams.get("baseqtyfrom");
        Object baseqtyto = customParams.get("baseqtyto");

        // 2.组织
        if (isNotEmptyId(materialId)) {qFilter.and("fmaterialid", "=", materialId);}
        if (isNotEmptyId(orgId)) {qFilter.and("forgid", "=", orgId);}
        if (isNotEmptyId(warehouseId)) {qFilter.and("fwarehouseid", "=", warehouseId);}
        if (StringUtils.isNotEmpty(ownerType)) {qFilter.and("fownertype", "=", ownerType);}
        if (isNotEmptyId(ownerId)) {qFilter.and("fownerid", "=", ownerId);}
        if (isNotEmptyId(invStatusId)) {
            qFilter.and("finvstatusid", "=", invStatusId);
            // Besides filtering, the inventory status field in header row 0 gets the front and
            // back colors the helper returns for this status.
            CardEntry cardEntry = (CardEntry)this.getControl("entryentity");
            MobileControlUtils.setCardEntryRowProperty(cardEntry, "invstatus", 0, StyleHelper.getInvStatusFrontAndBack(invStatusId));
        }

        //批号
        Object lotnumber = customParams.get("lotnumber");
        if (lotnumber != null && !"".equals(lotnumber)) {
            String lotNumStr = lotnumber.toString();
            // Spaces are removed only to check whether anything else remains. The split uses the
            // original text, so "A1, B2" gives the values "A1" and " B2".
            String txtValueTmp = lotNumStr.replaceAll(" ", "");
            if (txtValueTmp.length() != 0) {
                String[] txtValueArr = lotNumStr.split(",");
                qFilter.and("flotnum", "in", txtValueArr);
            }
        }

        //库存基本数量
        if (baseqtyfrom != null && !"0E-10".equals(baseqtyfrom)) {
            qFilter.and("fbaseqty", ">=", baseqtyfrom);
        }
        if (baseqtyto != null && !"0E-10".equals(baseqtyto)) {
            qFilter.and("fbaseqty", "<=", baseqtyto);
        }
        return qFilter;
    }

    /**
     * 初始显示分录数
     *
     * @param totalRowCount 总行数
     */
    protected void initDetailEntryVisible(int totalRowCount) {
        CardEntry entry = (CardEntry)this.getControl("invdetailentry");
        int pageRow = entry.getPageRow();
        int entryCount = pageRow;

        // Collapses min(page rows, total) rows; for example, page rows 20 with total 7 gives rows
        // 0 to 6.
        if (totalRowCount < pageRow) {entryCount = totalRowCount;}

        for (int i = 0; i < entryCount; i++) {this.setEntryFieldVisible(entry, i, false);}
    }

    /**
     * Each entry is "column alias". The alias is the name used to read the value back, so it must
     * match a name in getShowFieldSet.
     */
    private Set<String> getQueryFieldSet() {
        Set<String> fieldSet = new LinkedHashSet<>(16);

        fieldSet.add("fbaseqty base2qty");
        fieldSet.add("fbaseunitid base2unit");
        fieldSet.add("flocationid location");
        fieldSet.add("flotnum lotnumber");
        fieldSet.add("fauxptyid auxpty");
        fieldSet.add("fqty qty");
        fieldSet.add("funitid unit");
        fieldSet.add("fqty2nd qty2nd");
        fieldSet.add("funit2ndid unit2nd");
        fieldSet.add("finvtypeid invtype");
        fieldSet.add("fprojectid project");
        fieldSet.add("fproducedate producedate");
        fieldSet.add("fexpirydate expirydate");
        fieldSet.add("fkeepertype keepertype");
        fieldSet.add("fkeeperid keeper");

        return fieldSet;
    }

    /**
     * Each name is both the column alias read from the result row and the model field key passed
     * to setValue.
     */
    private Set<String> getShowFieldSet() {
        Set<String> fieldSet = new LinkedHashSet<>(16);

        fieldSet.add("base2qty");
        fieldSet.add("base2unit");
        fieldSet.add("location");
        fieldSet.add("lotnumber");
        fieldSet.add("auxpty");
        fieldSet.add("qty");
        fieldSet.add("unit");
        fieldSet.add("qty2nd");
        fieldSet.add("unit2nd");
        fieldSet.add("invtype");
        fieldSet.add("project");
        fieldSet.add("producedate");
        fieldSet.add("expirydate");
        fieldSet.add("keepertype");
        fieldSet.add("keeper");

        return fieldSet;
    }

    /**
     * 查询明细数据，并设值
     *
     * @param qFilter 过滤条件
     * @param allQueryFieldSet 所有查询字段
     * @param showFieldSet 显示字段
     * @param currPageNum 当前页号
     * @param pageSize 页面分页大小
     * @param totalRowCount 总条数
     */
    public void queryAndSetInvDetails(Object qFilter, Set<String> allQueryFieldSet, Set<String> showFieldSet, int currPageNum, int pageSize,
        int totalRowCount) {

        IInvQueryExpand defExpand = new DefaultInvQueryExpand();
        PluginProxy<IInvQueryExpand> pluginProxy = PluginProxy.create(defExpand, IInvQueryExpand.class,
            "SCMC_MOBIM_INVQUERY_EXPAND_DETAIL_ENTRY_FIELDS");
        // Extensions may add to both sets in place before the SQL is built; a shown field needs a
        // matching alias in the query set.
        pluginProxy.callAfter((expand) -> {
            expand.getExpandDetailEntryFields(allQueryFieldSet, showFieldSet);
            return null;
        });

        IDataModel model = this.getModel();
        String filter = qFilter == null ? "" : qFilter.toString();
        // For example, page size 10 on page 3 gives a start row index of 20.
        int startRowIndex = pageSize * (currPageNum - 1);
        StringBuilder sqlBuilder = new StringBuilder();
        String allQueryFields = CollectionUtils.collectionToStr(allQueryFieldSet);

        // The paging clause is built as "top pageSize,startRowIndex", for example "top 10,20" for
        // page 3.
        sqlBuilder.append("select top ").append(pageSize).append(',').append(startRowIndex).append(' ');
        sqlBuilder.append(allQueryFields);
        sqlBuilder.append(" from ");
        sqlBuilder.append("t_im_inv_realbalance ");
        sqlBuilder.append(" where ");
        if (StringUtils.isNotEmpty(filter)) {
            sqlBuilder.append(filter);
            sqlBuilder.append(" and ");
        }
        // The same non-zero quantity condition as the count query, so the rows line up with the
        // count.
        sqlBuilder.append(" fbaseqty != 0 ");
        // 启用基础资料分配（自定义条件）
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object someFilter = customParams.get("someFilter");
        if (someFilter != null && !"".equals(someFilter.toString())) {
            sqlBuilder.append(" and ");
            sqlBuilder.append(someFilter);
        }
        DataSet realBalanceSet =
            DB.queryDataSet("InvDetailsMobPlugin.queryAndSetInvDetails", new DBRoute("scm"), sqlBuilder.toString());

        DynamicObject entryObj = null;
        DynamicObject materialObj = null;
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if (entryEntity != null && entryEntity.size() > 0) {
            entryObj = entryEntity.get(0);
            materialObj = entryObj.getDynamicObject("material");
        }
        // The material is taken from header row 0; it is 0 when there is no header row or no
        // material, and then no material is set on the detail rows.
        Long materialId = materialObj == null ? 0L : materialObj.getLong("id");

        try {
            // rowIndex is an absolute entry row. It stops at totalRowCount - 1 so it never writes
            // past the rows created from the capped count.
            for (int rowIndex = startRowIndex; realBalanceSet.hasNext() && rowIndex <= totalRowCount - 1; rowIndex++) {
                Row next = realBalanceSet.next();

                // 设置物料
                if (!materialId.equals(0L)) {model.setValue("materielitem", materialId, rowIndex);}
                for (String field : showFieldSet) {
                    Object value = next.get(field);
                    // Null and Long 0 values are skipped, so empty references leave the field
                    // unset.
                    if (value != null && !value.equals(0L)) {model.setValue(field, value, rowIndex);}
                }
            }
        } finally {
            realBalanceSet.close();
        }
    }

    /**
     * 获取库存数据总条数
     *
     * @param invQueryFilter 查询条件
     */
    public int getInvQueryDataCount(Object invQueryFilter) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The argument is either a QFilter or the filter string from the page cache; both are
        // turned into a string.
        String filter = invQueryFilter == null ? "" : invQueryFilter.toString();

        sqlBuilder.append("select ");
        sqlBuilder.append("count(1) as totalrowcount ");
        sqlBuilder.append(" from t_im_inv_realbalance ");
        sqlBuilder.append("where ");
        if (StringUtils.isNotEmpty(filter)) {
            sqlBuilder.append(filter);
            sqlBuilder.append(" and ");
        }
        sqlBuilder.append(" fbaseqty != 0 ");
        // 启用基础资料分配（自定义条件）
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object someFilter = customParams.get("someFilter");
        if (someFilter != null && !"".equals(someFilter.toString())) {
            sqlBuilder.append(" and ");
            sqlBuilder.append(someFilter);
        }
        DataSet dataSet = DB.queryDataSet("InvQueryMobPlugin.initInvQueryData", new DBRoute("scm"), sqlBuilder.toString());

        int totalRowCount = 0;

        try {
            if (dataSet.hasNext()) {totalRowCount = dataSet.next().getInteger("totalrowcount");}
        } finally {
            dataSet.close();
        }

        // 库存最多展示1000行
        if (totalRowCount > 1000) {totalRowCount = 1000;}

        // As a side effect the total label is updated, and it shows the capped count.
        setTotalContent(this.getModel(), totalRowCount);

        return totalRowCount;
    }

    /**
     * 设置共计多少条数据文案
     *
     * @param model 模型
     * @param totalRowCount 总的数据条数
     */
    private void setTotalContent(IDataModel model, int totalRowCount) {
        // Loads the localized template with its %1$s placeholder and fills in the count.
        String text = String.format(ResManager.loadKDString("共%1$s条数据", "InvDetailsEditPlugin_setTotalContent_0", "scmc-mobim-form"), totalRowCount);
        Label total = (Label)this.getControl("total");
        total.setText(text);
    }

    /**
     * 控件点击事件处理
     *
     * @param e 事件
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control source = (Control)e.getSource();
        String key = source.getKey();
        CardEntry entry = (CardEntry)this.getControl("invdetailentry");
        IDataModel model = this.getModel();

        // Keys with no case are ignored; expanding and collapsing act on the entry's current row.
        switch (key) {
            case "querydetailflexap":
                // 物料辅助属性
                this.doQueryDetailOp();
                break;
            case "moreflexap":
                this.doDownOperate(model, entry);
                break;
            case "pickupflexap":
                this.doUpOperate(model, entry);
                break;
        }
    }

    /**
     * 查询点击实现分页明细
     *
     * @param e 事件参数
     */
    @Override
    public void pagerClick(PagerClickEvent e) {
        int currentPageIndex = e.getCurrentPageIndex();
        int pageRows = e.getPageRows();
        IPageCache pageCache = this.getPageCache();
        // The filter is the string cached in afterCreateNewData; the count is recounted from it
        // only if no count is cached.
        String invDetailFilter = pageCache.get("invdetailfilter");
        String totalRow = pageCache.get("totalrowcount");

        int totalRowCount = 0;

        if (StringUtils.isEmpty(totalRow)) {
            totalRowCount = this.getInvQueryDataCount(invDetailFilter);
            pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        } else {totalRowCount = Integer.parseInt(totalRow);}

        int increment = pageRows;
        int startIndex = 0;

        // Works out which rows were loaded. For example, total 25 with 10 rows per page on page 3
        // gives start 20 and rows to 30, which is past 25, so increment is 5 and rows 20 to 24 are
        // used. If the total is below a page, start is 0 and increment is the total.
        if (totalRowCount < pageRows) {increment = totalRowCount;} else {
            startIndex = pageRows * (currentPageIndex - 1);
            int currRows = pageRows * currentPageIndex;
            if (currRows > totalRowCount) {
                // 最后一页只处理剩余的行
                increment = totalRowCount - startIndex;
            } else {increment = pageRows;}
        }

        // Uses the page size from the event, not the cached one.
        this.queryAndSetInvDetails(invDetailFilter, this.getQueryFieldSet(), this.getShowFieldSet(), currentPageIndex, pageRows, totalRowCount);
        // Collapses the detail panels of the rows just loaded.
        this.setEntryFieldVisible("invdetailentry", false, startIndex, increment);
    }

    /**
     * 操作实现
     *
     * @param e 事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        CardEntry entry = (CardEntry)this.getControl("invdetailentry");
        IDataModel model = this.getModel();

        // "down" and "up" do the same work as the moreflexap and pickupflexap clicks.
        switch (operateKey) {
            case "down":
                this.doDownOperate(model, entry);
                break;
            case "up":
                this.doUpOperate(model, entry);
                break;
            case OP_QUERYDETAIL:
                this.doQueryDetailOp();
                break;
        }
    }

    /**
     * 查询实现
     */
    private void doQueryDetailOp() {
        IFormView view = this.getView();
        // Both values come from header row 0. If either is missing, for example because the header
        // query found nothing, nothing opens.
        DynamicObject material = (DynamicObject)this.getModel().getValue("material", 0);
        DynamicObject org = (DynamicObject)this.getModel().getValue("org", 0);

        if (material == null || org == null) {return;}

        this.openMaterialAuxPage(view, material, org);
    }

    /**
     * 下钻至辅助属性
     *
     * @param model 模型
     * @param entry 分录控件
     */
    private void doDownOperate(IDataModel model, CardEntry entry) {
        int selectRow = model.getEntryCurrentRowIndex("invdetailentry");
        // Expanding hides the "more" button, shows the collapse button and then shows the detail
        // panels for the current row.
        entry.setChildVisible(false, selectRow, new String[] {"moreflexap"});
        entry.setChildVisible(true, selectRow, new String[] {"pickupflexap"});
        this.setEntryFieldVisible(entry, selectRow, true);
    }

    /**
     * 上收回去详情
     *
     * @param model 模型
     * @param entry 分录控件
     */
    private void doUpOperate(IDataModel model, CardEntry entry) {
        int selectRow = model.getEntryCurrentRowIndex("invdetailentry");
        // The mirror of doDownOperate: shows "more", hides the collapse button and hides the
        // detail panels.
        entry.setChildVisible(true, selectRow, new String[] {"moreflexap"});
        entry.setChildVisible(false, selectRow, new String[] {"pickupflexap"});
        this.setEntryFieldVisible(entry, selectRow, false);
    }

    /**
     * 详情查询界面
     *
     * @param view 视图
     * @param material 物料
     * @param org 组织
     */
    private void openMaterialAuxPage(IFormView view, DynamicObject material, DynamicObject org) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        Map<String, Object> customerParams = new HashMap<>();
        Long materialId = material.getLong("id");
        String materialNumber = material.getString("number");
        Long orgId = org.getLong("id");
        String orgNumber = org.getString("number");

        // Both ids and numbers are passed as custom parameters to the mobim_materialaux form.
        customerParams.put("materialId", materialId);
        customerParams.put("orgId", orgId);
        customerParams.put("materialNumber", materialNumber);
        customerParams.put("orgNumber", orgNumber);
        showParameter.setCustomParams(customerParams);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("mobim_materialaux");
        // The action id "querydetailCB" is matched in closedCallBack when the floating form
        // closes.
        showParameter.setCloseCallBack(new CloseCallBack(this, "querydetailCB"));

        view.showForm(showParameter);
    }

    /**
     * 返回详情CallBack
     *
     * @param e 事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();

        switch (actionId) {
            case "querydetailCB":
                CardEntry entry = (CardEntry)this.getControl("invdetailentry");
                int entryRowCount = this.getModel().getEntryRowCount("invdetailentry");

                // After the detail form closes, every row is collapsed: "more" is shown again and
                // the detail panels are hidden across all rows.
                for (int i = 0; i < entryRowCount; i++) {entry.setChildVisible(true, i, new String[] {"moreflexap"});}

                this.setEntryFieldVisible(entry, false, 0, entryRowCount);
                break;
        }
    }

    /**
     * 设置分录字段可见性
     *
     * @param entryKey 分录键值名
     * @param isVisible 是否可见
     * @param startIndex 起始索引
     * @param increment 增量
     */
    private void setEntryFieldVisible(String entryKey, boolean isVisible, int startIndex, int increment) {
        CardEntry entry = (CardEntry)this.getControl(entryKey);
        setEntryFieldVisible(entry, isVisible, startIndex, increment);
    }

    private void setEntryFieldVisible(CardEntry entry, boolean isVisible, int startIndex, int increment) {
        // Covers the range startIndex to startIndex + increment - 1.
        for (int i = startIndex; i < startIndex + increment; i++) {this.setEntryFieldVisible(entry, i, isVisible);}
    }

    private void setEntryFieldVisible(CardEntry entry, int rowIndex, boolean isVisible) {
        // The collapse button and defhideflexap are switched together. The checks below run
        // whatever isVisible is, so empty auxiliary-property and second-quantity panels end up
        // hidden even when a row is expanded.
        entry.setChildVisible(isVisible, rowIndex, new String[] {"pickupflexap", "defhideflexap"});

        List<String> hideFields = new ArrayList<>(10);
        DynamicObject auxpty = (DynamicObject)this.getModel().getValue("auxpty", rowIndex);
        // No auxiliary property gives an id of 0, which isEmptyId treats as empty.
        Long auxptyId = auxpty == null ? 0L : auxpty.getLong("id");
        BigDecimal qty2nd = (BigDecimal)this.getModel().getValue("qty2nd", rowIndex);

        // 辅助属性判断
        if (isEmptyId(auxptyId)) {hideFields.add("auxptyflexap");}
        // 第二数量
        if (qty2nd == null || qty2nd.compareTo(BigDecimal.ZERO) == 0) {hideFields.add("qty2ndflexap");}

        int size = hideFields.size();

        // When there is nothing to hide, no extra visibility call is made.
        if (size == 0) {return;}

        entry.setChildVisible(false, rowIndex, hideFields.toArray(new String[size]));
    }

    /**
     * 判断id是否为空
     *
     * @param id Id值
     */
    private boolean isEmptyId(Object id) {
        // Only a Long zero counts as empty; under equals, an Integer 0 is not equal to 0L.
        if (id == null || id.equals(0L)) {return true;}
        return false;
    }

    /**
     * id是否非空
     *
     * @param id Id值
     */
    private boolean isNotEmptyId(Object id) {return !this.isEmptyId(id);}
}
