/*
 * Backs a mobile inventory query page that lists real-time stock balances in a paged card entry,
 * grouped by material, organization, warehouse, owner type, owner, inventory status and any fields
 * an extension adds. Every query goes through pageQuery: it counts the grouped rows, creates up to
 * 1000 blank entry rows, and fills one page of them with queryAndSetInvData. Page, search and
 * sieve handlers all read and write one set of page cache keys. The main keys are the sieve
 * filter, the current paging filter, the row total and the scheme flag. The opening filter comes
 * from a saved scheme, scanned parameters or an org parameter, in that order of precedence. It is
 * rebuilt when the sieve form closes or the search box changes.
 */
package kd.scmc.mobim.plugin.form.invquery;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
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
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchFocusListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterHint;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.mobim.business.helper.SieveFilterHelper;
import kd.scmc.mobim.business.helper.StyleHelper;
import kd.scmc.mobim.business.helper.invquery.DefaultInvQueryExpand;
import kd.scmc.mobim.business.webservicehelper.SpeechRecognitionHelper;
import kd.scmc.mobim.common.utils.CollectionUtils;
import kd.scmc.mobim.common.utils.MobileControlUtils;
import kd.scmc.mobim.common.utils.RegExpUtils;
import kd.scmc.msmob.common.utils.CommonUtils;
import kd.sdk.scmc.mobim.extpoint.IInvQueryExpand;

/**
 * Form plugin that also serves as its own listener for the search box (text change, focus, cancel)
 * and for the card entry pager, so those events arrive in the overridden methods below.
 */
public class InvQueryEditPlugin extends AbstractMobFormPlugin implements MobileSearchTextChangeListener,
        MobileSearchFocusListener, MobileSearchCancelListener, PagerClickListener
{

    /**
     * Value passed under OP_TYPE to the sieve data form when the user has no saved scheme yet.
     */
    private static final String OP_FIRSTQUERY = "firstquery";

    private static final String OP_SIEVE = "sieve";

    private static final String OP_TYPE = "opType";

    /**
     * Key of the panel shown once paging reaches the 1000-row cap; displayFlexPanelGetMore toggles
     * it.
     */
    public static final String GET_MORE_DATA_TIP = "flexpanelap_getmore";

    /**
     * Wires row clicks and the sieve button into click, and the search box and pager events into
     * this plugin. The row and sieve clicks also pass through beforeClick's permission check
     * first.
     */
    @Override
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        // 为entryrowcontent增加点击事件
        this.addClickListeners(new String[] { "entryrowcontent", OP_SIEVE });
        // 增加模糊查询监听
        MobileSearch search = this.getControl("searchap");
        search.addMobileSearchTextChangeListener(this);
        search.addMobileSearchFocusListener(this);
        search.addMobileSearchCancelListener(this);
        // 增加翻页监听
        CardEntry entry = this.getControl("entryentity");
        entry.addPagerClickListener(this);
    }

    /**
     * Loads the first query as soon as the new page data exists, before binding.
     */
    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);
        this.initInvQueryData();
    }

    /**
     * Hides the quantity breakdown children on every card row that exists at bind time. Rows added
     * later by a requery are not covered by this loop.
     */
    @Override
    public void afterBindData(EventObject e)
    {
        super.afterBindData(e);
        int size = this.getModel().getEntryEntity("entryentity").size();
        CardEntry cardEntry = this.getControl("entryentity");
        for (int i = 0; i < size; i++)
        {
            cardEntry.setChildVisible(Boolean.FALSE, i, new String[] { "available", "precheck", "freeze", "discard",
                    "intransit", "bad" });
        }
    }

    /**
     * 初始化信息
     *
     */
    private void initInvQueryData()
    {
        // 加载参数信息
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        FormShowParameter param = view.getFormShowParameter();
        Object orgId = param.getCustomParam("orgid");
        // 第一次进入，默认使用的是当前用户的缺省库存组织方案
        QFilter defInvQueryFilter = QFilterHelper.getDefInvQueryFilter(view, "im_invaccreport", "forgid", "finvstatusid", "finvtypeid");
        String sieveQueryFilter = defInvQueryFilter.toString();
        // 判断是不是存在相应的方案
        Long currUserId = UserServiceHelper.getCurrentUserId();
        QFilter sieveFilter = new QFilter("creator", "=", currUserId);
        // The existence check runs on a copy taken before the isselected condition is joined onto
        // sieveFilter below. This makes hasscheme true when the user owns any stored scheme,
        // selected or not.
        QFilter sieveFilterCopy = sieveFilter.copy();
        boolean isExists = QueryServiceHelper.exists("mobim_sieveschemestore", sieveFilterCopy.toArray());
        if (isExists)
        {
            pageCache.put("hasscheme", Boolean.TRUE.toString());
        } else
        {
            pageCache.put("hasscheme", Boolean.FALSE.toString());
        }
        // 如果是扫一扫搜索，则需要将参数转为filter
        Map<String, Object> filterConditions = this.getFilterFromParameter();
        // Scan parameters win over a saved scheme. getFilterByParam returns null for an empty map,
        // so the size check also keeps skillFilter non-null.
        if (filterConditions != null && filterConditions.size() > 0)
        {
            QFilter skillFilter = getFilterByParam(filterConditions);
            if (orgId != null)
            {
                skillFilter.and(new QFilter("forgid", "=", orgId));
            }
            sieveQueryFilter = skillFilter.toString();
        } else
        {
            // 查出当前用户下的已选择方案(方案唯一)
            sieveFilter.and("isselected", "=", Boolean.TRUE);
            // Only used when no scan parameters came in. A null result keeps the default org
            // filter.
            DynamicObject sieveScheme = BusinessDataServiceHelper.loadSingleFromCache("mobim_sieveschemestore", sieveFilter.toArray());
            if (sieveScheme != null)
            {
                sieveQueryFilter = SieveFilterHelper.buildQFilter(sieveScheme);
            }
        }
        // 默认使用的是warehouse,material和invstatus这三个字段，对应的组织为org
        sieveQueryFilter = loadParamToFilter(sieveQueryFilter);
        // 执行查询操作
        int totalRowCount = pageQuery(model, view, sieveQueryFilter, 1, false);
        // Page 1 only shows the more-data tip when one page already holds 1000 or more rows.
        this.displayFlexPanelGetMore(1);
        if (filterConditions != null && filterConditions.size() > 0)
        {
            String message = ResManager.loadKDString("扫一扫查询成功。", "InvQuerySkill_2", "scmc-mobim-form", new Object[0]);
            view.showSuccessNotification(message);
        }
        // 存入初始化查询条件
        pageCache.put("sievequeryfilter", sieveQueryFilter);
        pageCache.put("pagequeryfilter", sieveQueryFilter);
        pageCache.put("someFilter", sieveQueryFilter);
        // 存入页面缓存中
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
    }

    /**
     * 从显示参数中获取过滤条件
     *
     * @return
     */
    public Map<String, Object> getFilterFromParameter()
    {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        HashMap<String, Object> paramFilter = new HashMap<>(8);
        Object materialId = formShowParameter.getCustomParam("fmaterialid");
        Object warehouseId = formShowParameter.getCustomParam("fwarehouseid");
        Object locationId = formShowParameter.getCustomParam("flocationid");
        if (materialId != null)
        {
            paramFilter.put("fmaterialid", materialId);
        }
        if (warehouseId != null)
        {
            paramFilter.put("fwarehouseid", warehouseId);
        }
        if (locationId != null)
        {
            paramFilter.put("flocationid", locationId);
        }
        return paramFilter;
    }

    /**
     * 根据参数构造查询的filter
     *
     * @param filters
     * @return
     */
    public QFilter getFilterByParam(Map<String, Object> filters)
    {
        QFilter qFilter = null;
        for (Map.Entry<String, Object> map : filters.entrySet())
        {
            if (qFilter == null)
            {
                qFilter = new QFilter(map.getKey(), "=", map.getValue());
            } else
            {
                qFilter.and(new QFilter(map.getKey(), "=", map.getValue()));
            }
        }
        return qFilter;
    }

    /**
     * 加载外部参数
     *
     * @param sieveQueryFilter
     * @return
     */
    private String loadParamToFilter(String sieveQueryFilter)
    {
        MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
        // 校验 org 参数
        String org = (String) param.getCustomParam("org");
        if (!StringUtils.isEmpty(org) && RegExpUtils.isNumber(org))
        {
            QFilter qFilter = new QFilter("forgid", "=", Long.valueOf(org));
            this.addFilterFromParam(param, qFilter, "warehouse", "fwarehouseid", "bd_warehouse");
            this.addFilterFromParam(param, qFilter, "material", "fmaterialid", "bd_material");
            this.addFilterFromParam(param, qFilter, "invstatus", "finvstatusid", null);
            sieveQueryFilter = qFilter.toString();
        }
        return sieveQueryFilter;
    }

    /**
     * Adds one condition for a numeric custom param; blank or non-numeric values are skipped. With
     * an entity key, the number is resolved to ids through SpeechRecognitionHelper and matched
     * with "in". When nothing resolves, getIdentNotEqFilter is ANDed in instead of dropping the
     * condition. Without an entity key, as for invstatus, the number is compared directly as an
     * id.
     */
    private void addFilterFromParam(MobileFormShowParameter param, QFilter qFilter, String paramKey, String filterKey,
            String entityKey)
    {
        String key = (String) param.getCustomParam(paramKey);
        if (StringUtils.isEmpty(key)||!RegExpUtils.isNumber(key))
        {
            return;
        }
        if (entityKey == null)
        {
            qFilter.and(filterKey, "=", Long.valueOf(key));
        } else
        {
            List<Long> filterParamIdList = SpeechRecognitionHelper.getFilterParamIdList(key, entityKey);
            if (filterParamIdList.isEmpty())
            {
                qFilter.and(QFilterHelper.getIdentNotEqFilter());
            } else
            {
                qFilter.and(filterKey, "in", filterParamIdList);
            }
        }
    }

    /**
     * Returns the object's id, or 0 for null. openInvDetailsPage relies on 0 to recognise unfilled
     * fields.
     */
    public Long getId(DynamicObject dyObj)
    {
        Long id = 0L;
        if (dyObj != null)
        {
            id = dyObj.getLong("id");
        }
        return id;
    }

    /**
     * 库存查询计算行数
     *
     * @param invQueryFilter
     * @return
     */
    public int getInvQueryDataCount(String invQueryFilter)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        String queryFields = "count(1) as datarowcount";
        String groupByFields = CollectionUtils.collectionToStr(getGroupByMapFields().values());
        // The permitted-org clause is appended as raw text, so the filter string must be a
        // complete condition for the " AND ..." suffix to attach.
        invQueryFilter = invQueryFilter + getDefOrgFilter();
        // 执行sql查询
        String groupBySql = getGroupBySql(queryFields, groupByFields, invQueryFilter);
        sqlBuilder.append(" select ");
        sqlBuilder.append(" count(counttable.datarowcount) as totalrowcount ");
        sqlBuilder.append(" from ");
        sqlBuilder.append(" ( ");
        sqlBuilder.append(groupBySql);
        sqlBuilder.append(" ) as counttable ");
        DataSet dataSet = DB.queryDataSet("InvQueryMobPlugin.initInvQueryData", new DBRoute("scm"),
                sqlBuilder.toString());
        int totalRowCount = 0;
        try
        {
            if (dataSet.hasNext())
            {
                // No result row leaves the total at 0.
                totalRowCount = dataSet.next().getInteger("totalrowcount");
            }
        } finally
        {
            dataSet.close();
        }
        this.setTotalContent(this.getModel(), totalRowCount);
        return totalRowCount;
    }

    /**
     * With 20 rows per page, page 50 reaches 50 * 20 = 1000, so the tip shows there and on later
     * pages but not on page 49.
     */
    protected void displayFlexPanelGetMore(int pageIndex)
    {
        int pageSize = this.getPageSize();
        boolean isLastPage = pageIndex * pageSize >= 1000;
        this.getView().setVisible(isLastPage, new String[] { GET_MORE_DATA_TIP });
    }

    /**
     * 聚合字符串,统一分组查询字段的顺序
     *
     * @return
     */
    public Map<String, String> getGroupByMapFields()
    {
        Map<String, String> groupByFields = new LinkedHashMap<>(16);
        groupByFields.put("material", "fmaterialid");
        groupByFields.put("org", "forgid");
        groupByFields.put("warehouse", "fwarehouseid");
        groupByFields.put("ownertype", "fownertype");
        groupByFields.put("owner", "fownerid");
        groupByFields.put("invstatus", "finvstatusid");
        // 调用扩展点框架
        IInvQueryExpand defExpand = new DefaultInvQueryExpand();
        // The map is handed to getExpandListFields through a PluginProxy built on
        // DefaultInvQueryExpand. Entries added there become grouped columns and are also written
        // into card fields of the same key.
        PluginProxy<IInvQueryExpand> pluginProxy = PluginProxy.create(defExpand, IInvQueryExpand.class,
                "SCMC_MOBIM_INVQUERY_EXPAND_LIST_FIELDS");
        pluginProxy.callAfter((expand) -> {
            expand.getExpandListFields(groupByFields);
            return null;
        });
        return groupByFields;
    }

    /**
     * 按条件查询
     *
     * @param model
     * @param view
     * @param queryFilter
     * @param currPageNo
     * @param isUpdateView
     * @return
     */
    private int pageQuery(IDataModel model, IFormView view, String queryFilter, int currPageNo, boolean isUpdateView)
    {
        int currEntryRowCount = model.getEntryRowCount("entryentity");
        if (currEntryRowCount > 0)
        {
            model.deleteEntryData("entryentity");
        }
        if (isUpdateView)
        {
            view.updateView("entryentity");
        }
        int totalRowCount = this.getInvQueryDataCount(queryFilter);
        if (totalRowCount == 0)
        {
            // Zero results skip row creation and paging. The label is set again explicitly here.
            this.setTotalContent(model, 0);
            return 0;
        }
        if (totalRowCount >= 1000)
        {
            totalRowCount = 1000;
        }
        model.batchCreateNewEntryRow("entryentity", totalRowCount);
        // 组装页面查询参数
        int pageSize = 0;
        IPageCache pageCache = this.getPageCache();
        // The page size is read from the control once and then reused from the cache on later
        // queries.
        String pageSizeTmp = pageCache.get("pageSize");
        if (StringUtils.isEmpty(pageSizeTmp))
        {
            pageSize = this.getPageSize();
            pageCache.put("pageSize", String.valueOf(pageSize));
        } else
        {
            pageSize = Integer.parseInt(pageSizeTmp);
        }
        // 初始化查询
        queryAndSetInvData(null, queryFilter, getGroupByMapFields(), currPageNo, pageSize, totalRowCount);
        return totalRowCount;
    }

    private int getPageSize()
    {
        CardEntry cardEntry = this.getControl("entryentity");
        return cardEntry.getPageRow();
    }

    /**
     * 1.查询库存 2.更新信息
     *
     * @param cardEntry
     * @param qFilter
     * @param groupByFields
     * @param currPageNum
     * @param pageSize
     * @param totalRowCount
     */
    public void queryAndSetInvData(CardEntry cardEntry, String qFilter, Map<String, String> groupByFields,
            int currPageNum, int pageSize, int totalRowCount)
    {
        int startRowIndex = pageSize * (currPageNum - 1);
        // 查询字段
        String allGroupByFields = CollectionUtils.collectionToStr(groupByFields.values());
        List<String> queryFields = new ArrayList<>(groupByFields.values());
        // Two column lists are built: the outer select reads the plain fbaseqty alias, while the
        // grouped inner query sums it.
        List<String> queryFieldsTmpTb = new ArrayList<>(groupByFields.values());
        queryFields.add("fbaseqty");
        String allQueryFields = CollectionUtils.collectionToStr(queryFields);
        queryFieldsTmpTb.add("sum(fbaseqty) fbaseqty");
        String allQueryTmpTbFields = CollectionUtils.collectionToStr(queryFieldsTmpTb);
        qFilter = qFilter + getDefOrgFilter();
        // 分页查询的查询表
        String groupBySql = getGroupBySql(allQueryTmpTbFields, allGroupByFields, qFilter);
        StringBuilder sqlBuilder = new StringBuilder();
        // The paging clause is built from pageSize and startRowIndex around the grouped subquery
        // aliased ct.
        sqlBuilder.append("select top ");
        sqlBuilder.append(pageSize);
        sqlBuilder.append(',');
        sqlBuilder.append(startRowIndex);
        sqlBuilder.append(' ');
        sqlBuilder.append(allQueryFields);
        sqlBuilder.append(" from ");
        sqlBuilder.append('(');
        sqlBuilder.append(groupBySql);
        sqlBuilder.append(") as ct ");
        DataSet realBalanceSet = DB.queryDataSet("InvQueryMobPlugin.queryAndSetDataBySort", new DBRoute("scm"),
                sqlBuilder.toString());
        // 重命名下sql字段
        List<String> renameFields = new ArrayList<>(10);
        for (Map.Entry<String, String> groupByFieldEntry : groupByFields.entrySet())
        {
            String fieldKey = groupByFieldEntry.getKey();
            String fieldName = groupByFieldEntry.getValue();
            // Columns whose name contains "id" are cast to Long. For example, fmaterialid becomes
            // Cast(fmaterialid as Long) as material, while fownertype is only renamed to
            // ownertype.
            if (fieldName.contains("id"))
            {
                renameFields.add("Cast(" + fieldName + " as Long) as " + fieldKey);
            } else
            {
                renameFields.add(fieldName + " as " + fieldKey);
            }
        }
        // 基本单位数量
        renameFields.add("fbaseqty as baseqty");
        // The original set is kept so both it and the selected projection can be closed at the
        // end.
        DataSet sourceSet = realBalanceSet;
        realBalanceSet = realBalanceSet.select(renameFields.toArray(new String[renameFields.size()]));
        List<String> showFields = new ArrayList<>(groupByFields.keySet());
        showFields.add("baseqty");
        IDataModel model = this.getModel();
        int rowIndex = startRowIndex;
        if (cardEntry == null)
        {
            cardEntry = this.getControl("entryentity");
        }
        Map<Integer, Object> rowToInvStatus = new HashMap<>(16);
        // Rows past the capped total are not written, because entry rows only exist up to
        // totalRowCount - 1.
        while (realBalanceSet.hasNext() && rowIndex <= totalRowCount - 1)
        {
            Row next = realBalanceSet.next();
            for (String field : showFields)
            {
                Object value = next.get(field);
                // Null and 0L values are skipped, leaving the field blank. An empty base data
                // reference therefore shows nothing rather than an id of 0.
                if (value != null && !value.equals(0L))
                {
                    if ("invstatus".equals(field))
                    {
                        rowToInvStatus.put(rowIndex, value);
                    }
                    model.setValue(field, value, rowIndex);
                }
            }
            // seqnumber stores the zero-based absolute row index, so page 2 with 20 rows per page
            // starts at 20.
            model.setValue("seqnumber", rowIndex, rowIndex);
            rowIndex++;
        }
        realBalanceSet.close();
        sourceSet.close();
        // 根据库存状态设置行样式 invstatus
        for (Map.Entry<Integer, Object> rowFieldValue : rowToInvStatus.entrySet())
        {
            Integer rowIndexTmp = rowFieldValue.getKey();
            Object fieldValue = rowFieldValue.getValue();
            MobileControlUtils.setCardEntryRowProperty(cardEntry, "invstatus", rowIndexTmp,
                    StyleHelper.getInvStatusFrontAndBack(fieldValue));
        }
    }

    /**
     * 按项目进行分组 组装sql查询语句.
     *
     * @param queryFields
     * @param groupByFields
     * @param qFilter
     * @return
     */
    private String getGroupBySql(String queryFields, String groupByFields, String qFilter)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" select ");
        sqlBuilder.append(queryFields);
        sqlBuilder.append(" from t_im_inv_realbalance");
        sqlBuilder.append(" where ");
        sqlBuilder.append(qFilter);
        sqlBuilder.append(" group by ");
        sqlBuilder.append(groupByFields);
        // 过滤汇总数量为0的记录
        sqlBuilder.append(" having sum(fbaseqty) != 0 ");
        return sqlBuilder.toString();
    }

    /********************************事件处理*************************************************/

    @Override
    public void pagerClick(PagerClickEvent e)
    {
        int currentPageIndex = e.getCurrentPageIndex();
        int pageRows = e.getPageRows();
        IPageCache pageCache = this.getPageCache();
        String totalRow = pageCache.get("totalrowcount");
        String pageQueryFilter = pageCache.get("pagequeryfilter");
        // 页面查询条件为空则不处理
        if (StringUtils.isEmpty(pageQueryFilter))
        {
            return;
        }
        int totalRowCount = 0;
        if (StringUtils.isEmpty(totalRow))
        {
            totalRowCount = this.getInvQueryDataCount(pageQueryFilter);
            pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        } else
        {
            totalRowCount = Integer.parseInt(totalRow);
        }
        displayFlexPanelGetMore(currentPageIndex);
        // 执行查询
        this.queryAndSetInvData(null, pageQueryFilter, getGroupByMapFields(), currentPageIndex, pageRows, totalRowCount);
    }

    /**
     * Cancels every registered click, both row and sieve, when the user fails the inventory-org
     * permission check for im_invaccreport, and shows the error notice.
     */
    @Override
    public void beforeClick(BeforeClickEvent e)
    {
        super.beforeClick(e);
        IFormView view = this.getView();
        boolean checkResult = PermissionHelper.checkInvOrgPermOfUser("im_invaccreport");
        if (!checkResult)
        {
            view.showErrorNotification(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_USE_INVORG()));
            e.setCancel(true);
        }
    }

    /**
     * Dispatches the row card click and the sieve button; other keys are ignored.
     */
    @Override
    public void click(EventObject e)
    {
        super.click(e);
        Control source = (Control) e.getSource();
        String key = source.getKey();
        switch (key)
        {
        case "entryrowcontent":
            this.openInvDetailsPage();
            break;
        case OP_SIEVE:
            this.openSieveSchemePage();
            break;
        default:
            break;
        }
    }

    /**
     * 打开详情页面
     *
     */
    private void openInvDetailsPage()
    {
        // 获取当前行数的值
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        int selectRow = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject material = (DynamicObject) model.getValue("material", selectRow);
        DynamicObject org = (DynamicObject) model.getValue("org", selectRow);
        DynamicObject warehouse = (DynamicObject) model.getValue("warehouse", selectRow);
        String ownerType = (String) model.getValue("ownertype", selectRow);
        DynamicObject owner = (DynamicObject) model.getValue("owner", selectRow);
        DynamicObject invStatus = (DynamicObject) model.getValue("invstatus", selectRow);
        Long materialId = this.getId(material);
        Long orgId = this.getId(org);
        Long warehouseId = this.getId(warehouse);
        Long ownerId = this.getId(owner);
        Long invStatusId = this.getId(invStatus);
        if (materialId.equals(0L) && orgId.equals(0L) && warehouseId.equals(0L) && ownerId.equals(0L)
                && invStatusId.equals(0L) && StringUtils.isEmpty(ownerType))
        {
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("mobim_invdetails");
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("material", materialId);
        customParams.put("org", orgId);
        customParams.put("warehouse", warehouseId);
        customParams.put("ownertype", ownerType);
        customParams.put("owner", ownerId);
        customParams.put("invstatus", invStatusId);
        customParams.put("lotnumber", this.getPageCache().get("lotnumber"));
        customParams.put("baseqtyfrom", this.getPageCache().get("baseqtyfrom"));
        customParams.put("baseqtyto", this.getPageCache().get("baseqtyto"));
        customParams.put("prodatefrom", this.getPageCache().get("prodatefrom"));
        customParams.put("prodateto", this.getPageCache().get("prodateto"));
        customParams.put("expirydatefrom", this.getPageCache().get("expirydatefrom"));
        customParams.put("expirydateto", this.getPageCache().get("expirydateto"));
        customParams.put("someFilter", this.getPageCache().get("someFilter"));
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
    }

    /**
     * 打开方案页面
     *
     */
    private void openSieveSchemePage()
    {
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // 判断过滤方案是否存在，存在则展现过滤方案，否则展现选择方案组织框 (方案是根据userid进行控制的)
        String hasScheme = pageCache.get("hasscheme");
        if (Boolean.TRUE.toString().equals(hasScheme))
        {
            showParameter.setFormId("mobim_sieveschemes");
        } else
        {
            // 获取缺省库存组织 (第一次进入，获取缺省的库存组织)
            Long defInvQueryOrgId = QFilterHelper.getDefInvQueryOrgId(this.getView(), "im_invaccreport");
            showParameter.setCustomParam("orgid", defInvQueryOrgId);
            showParameter.setCustomParam(OP_TYPE, OP_FIRSTQUERY);
            showParameter.setFormId("mobim_sievedata");
        }
        showParameter.setCloseCallBack(new CloseCallBack(this, "sievecloseback"));
        view.showForm(showParameter);
    }

    /**
     * Only sievecloseback is handled; other action ids fall through.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e)
    {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        switch (actionId)
        {
        case "sievecloseback":
            this.doSieveSchemeCB(returnData);
            break;
        default:
            break;
        }
    }

    /**
     * 关闭过滤方案后回调，进行过滤方案回调的处理 returnData：Map<String,String> key 1.hasscheme
     * 2.sieveFilter value 1.true/false 2.过滤条件
     *
     * @param returnData
     */
    @SuppressWarnings("unchecked")
    private void doSieveSchemeCB(Object returnData)
    {
        // 清空搜索框
        MobileSearch search = this.getControl("searchap");
        search.setText("");
        if (returnData == null)
        {
            return;
        }
        // 执行查询
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        IPageCache pageCache = this.getPageCache();

        // The returned data is assumed to be a Map of strings; a value of another type fails at
        // the get calls below.
        Map<String, String> filterMap = (Map<String, String>) returnData;
        // 过滤方案是否存在 true or false
        String hasScheme = filterMap.get("hasscheme");
        String sieveFilter = filterMap.get("sieveFilter");
        // An empty returned filter falls back to the default org filter rather than querying
        // everything.
        if (StringUtils.isEmpty(sieveFilter))
        {
            sieveFilter = QFilterHelper
                    .getDefInvQueryFilter(view, "im_invaccreport", "forgid", "finvstatusid", "finvtypeid")
                    .toString();
        }
        int totalRowCount = pageQuery(model, view, sieveFilter, 1, true);
        // 记录当前查询的过滤条件
        pageCache.put("sievequeryfilter", sieveFilter);
        pageCache.put("pagequeryfilter", sieveFilter);
        // 存储总条数
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        // 存储过滤方案是否存在标识
        pageCache.put("hasscheme", hasScheme);
        // The lot, quantity and date ranges are cached only so openInvDetailsPage can forward
        // them.
        pageCache.put("lotnumber", filterMap.get("lotnumber"));
        pageCache.put("baseqtyfrom", filterMap.get("baseqtyfrom"));
        pageCache.put("baseqtyto", filterMap.get("baseqtyto"));
        pageCache.put("prodatefrom", filterMap.get("prodatefrom"));
        pageCache.put("prodateto", filterMap.get("prodateto"));
        pageCache.put("expirydatefrom", filterMap.get("expirydatefrom"));
        pageCache.put("expirydateto", filterMap.get("expirydateto"));
        pageCache.put("someFilter", sieveFilter);
        view.updateView();
    }

    /**
     * Fills the "total" field with the localized count text; for example, 37 is inserted as the
     * template's first argument.
     */
    private void setTotalContent(IDataModel model, int totalRowCount)
    {
        String text = String.format(ResManager.loadKDString("共%1$s条数据", "InvQueryEditPlugin_1", "scmc-mobim-form", new Object[0]),
                totalRowCount);
        model.setValue("total", text);
    }

    /*******************************************SearchBox*******************************************************************/
    @Override
    public void focus()
    {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        MobileSearch search = this.getControl("searchap");
        String searchTxt = search.getText();
        this.queryBySearchTxt(view, model, searchTxt);
    }

    /**
     * Each text change reruns the search with the event's text.
     */
    @Override
    public void click(MobileSearchTextChangeEvent e)
    {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String searchTxt = e.getText();
        this.queryBySearchTxt(view, model, searchTxt);

    }

    /**
     * Clearing the search restores the last sieve filter, or an empty string when none was cached.
     * Page 1 is reloaded and the stored search text is reset.
     */
    @Override
    public void cancel()
    {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        IPageCache pageCache = this.getPageCache();
        String sieveFilter = pageCache.get("sievequeryfilter");
        String sieveQueryFilter = ((sieveFilter == null) ? "" : sieveFilter);
        int totalRowCount = pageQuery(model, view, sieveQueryFilter, 1, true);
        pageCache.put("sievequeryfilter", sieveQueryFilter);
        pageCache.put("pagequeryfilter", sieveQueryFilter);
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        pageCache.put("searchContent", "");
        view.updateView();
    }

    /**
     * 根据搜索框中的文本进行查询匹配
     *
     * @param view
     * @param model
     * @param searchTxt
     */
    private void queryBySearchTxt(IFormView view, IDataModel model, String searchTxt)
    {
        String allSearchFilter = this.getDefaultFilter();
        List<Long> locationIds = this.getBaseDataIdsBySearchTxt(searchTxt, "bd_location");
        List<Long> wareHouseIds = this.getBaseDataIdsBySearchTxt(searchTxt, "bd_warehouse");
        List<Long> materials = this.getMaterialBySearchTxt(searchTxt);
        // These three lookups only decide the base filter. getMaterialFilter and
        // getWarehouseAndLocationFilter query the same ids again.
        if (StringUtils.isEmpty(searchTxt) || (locationIds.isEmpty() && wareHouseIds.isEmpty() && materials.isEmpty()))
        {
            allSearchFilter = QFilterHelper.getIdentNotEqFilter().toString();
        }
        String materialFilter = this.getMaterialFilter(searchTxt);
        String searchFilter = this.getWarehouseAndLocationFilter(materialFilter, searchTxt);
        if (!StringUtils.isEmpty(searchFilter))
        {
            allSearchFilter = allSearchFilter + " and  ( " + searchFilter + " ) ";
        }
        int totalRowCount = pageQuery(model, view, allSearchFilter, 1, true);
        IPageCache pageCache = this.getPageCache();
        String sieveQueryFilter = pageCache.get("sievequeryfilter");
        if (sieveQueryFilter != null)
        {
            pageCache.put("sievequeryfilter", sieveQueryFilter);
        }
        pageCache.put("pagequeryfilter", allSearchFilter);
        pageCache.put("totalrowcount", String.valueOf(totalRowCount));
        pageCache.put("searchContent", searchTxt);
        view.updateView();
    }

    /**
     * Returns the cached sieve filter, or the default inventory org filter when nothing is cached.
     */
    public String getDefaultFilter()
    {
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        String allFilter = pageCache.get("sievequeryfilter");
        if (StringUtils.isEmpty(allFilter))
        {
            QFilter defInvQueryFilter = QFilterHelper.getDefInvQueryFilter(view, "im_invaccreport", "forgid",
                    "finvstatusid", "finvtypeid");
            allFilter = defInvQueryFilter.toString();
        }
        return allFilter;
    }

    /**
     * Matches at most 49 materials in one "in" condition. Larger lists are split into chunks of 50
     * ORed onto getIdentNotEqFilter. For example, 120 ids give chunks of 50, 50 and 20, and
     * exactly 50 ids give one chunk. No match returns an empty string.
     */
    private String getMaterialFilter(String searchTxt)
    {
        List<Long> materials = this.getMaterialBySearchTxt(searchTxt);
        List<Long> masterMaterials = new ArrayList<>(10);
        if (materials.isEmpty())
        {
            return "";
        }
        if (materials.size() < 50)
        {
            return new QFilter("fmaterialid", "in", materials).toString();
        }
        QFilter masterFilter = QFilterHelper.getIdentNotEqFilter();
        for (Long material : materials)
        {
            masterMaterials.add(material);
            if (masterMaterials.size() == 50)
            {
                // A fresh list is passed because masterMaterials is cleared and reused for the
                // next chunk.
                masterFilter = masterFilter
                        .or(new QFilter("fmaterialid", "in", new ArrayList<>(masterMaterials)));
                masterMaterials.clear();
            }
        }
        if (!masterMaterials.isEmpty())
        {
            masterFilter = masterFilter.or(new QFilter("fmaterialid", "in", masterMaterials));
        }
        return masterFilter.toString();
    }

    /**
     * ORs location and then warehouse conditions onto the material filter. If all three lookups
     * match nothing, the result is getIdentNotEqFilter's text and the cached search text is
     * removed. Empty search text returns the material filter unchanged.
     */
    private String getWarehouseAndLocationFilter(String filter, String searchText)
    {
        String warehouseAndLocationFilter = filter;
        if (StringUtils.isEmpty(searchText))
        {
            return warehouseAndLocationFilter;
        }
        List<Long> locationIds = this.getBaseDataIdsBySearchTxt(searchText, "bd_location");
        warehouseAndLocationFilter = this.combineFilter(locationIds, warehouseAndLocationFilter, "flocationid");
        List<Long> wareHouseIds = this.getBaseDataIdsBySearchTxt(searchText, "bd_warehouse");
        warehouseAndLocationFilter = this.combineFilter(wareHouseIds, warehouseAndLocationFilter, "fwarehouseid");
        if (StringUtils.isEmpty(warehouseAndLocationFilter))
        {
            warehouseAndLocationFilter = warehouseAndLocationFilter + QFilterHelper.getIdentNotEqFilter();
            this.getPageCache().remove("searchContent");
        }
        return warehouseAndLocationFilter;
    }

    /**
     * ORs an "in" condition for the ids onto the filter text, prefixing " or " only when text
     * already exists. Lists of 50 or more are chunked the same way as getMaterialFilter. An empty
     * id list leaves the filter untouched.
     */
    private String combineFilter(List<Long> baseDataIds, String warehouseAndLocationFilter, String baseDataName)
    {
        String filter = warehouseAndLocationFilter;
        if (baseDataIds.isEmpty())
        {
            return filter;
        }
        if (!StringUtils.isEmpty(filter))
        {
            filter = filter + " or ";
        }
        if (baseDataIds.size() < 50)
        {
            return filter + new QFilter(baseDataName, "in", baseDataIds).toString();
        }
        QFilter masterFilter = QFilterHelper.getIdentNotEqFilter();
        List<Long> masterLocations = new ArrayList<>(10);
        for (Long material : baseDataIds)
        {
            masterLocations.add(material);
            if (masterLocations.size() == 50)
            {
                masterFilter = masterFilter
                        .or(new QFilter(baseDataName, "in", new ArrayList<>(masterLocations)));
                masterLocations.clear();
            }
        }
        if (!masterLocations.isEmpty())
        {
            masterFilter = masterFilter.or(new QFilter(baseDataName, "in", masterLocations));
        }
        return filter + masterFilter;
    }

    /**
     * 根据搜索文本获取基础资料id
     *
     * @param searchTxt
     * @param entityName
     * @return
     */
    private List<Long> getBaseDataIdsBySearchTxt(String searchTxt, String entityName)
    {
        List<Long> locationIds = new ArrayList<>(16);
        if (StringUtils.isEmpty(searchTxt))
        {
            return locationIds;
        }
        QFilter qFilter = QFilter.ftlike(searchTxt, new String[] { "name" });
        qFilter.setQFilterHint(QFilterHint.FTLIKE_CONTAINS);
        QFilter[] qFilters =
        { qFilter.and(QFilter.isNotNull("name")) };
        DynamicObjectCollection locationSearch = QueryServiceHelper.query(entityName, "id,name", qFilters, "", 50000);
        if (null != locationSearch && !locationSearch.isEmpty())
        {
            for (DynamicObject search : locationSearch)
            {
                locationIds.add(search.getLong("id"));
            }
        }
        return locationIds;
    }

    /**
     * 根据搜索文本获取物料id
     *
     * @param searchTxt
     * @return
     */
    private List<Long> getMaterialBySearchTxt(String searchTxt)
    {
        List<Long> materialIds = new ArrayList<>(16);
        if (StringUtils.isEmpty(searchTxt))
        {
            return materialIds;
        }
        // 按编码、名称、规格型号模糊匹配
        QFilter qfilters = QFilter.ftlike(searchTxt, new String[] { "number", "name", "modelnum" });
        qfilters.setQFilterHint(QFilterHint.FTLIKE_CONTAINS);
        QFilter[] qFilters =
        { qfilters.and(QFilter.isNotNull("name")) };
        DynamicObjectCollection materialSearch = QueryServiceHelper.query("bd_material", "id,name", qFilters,
                "", 50000);
        if (null != materialSearch && materialSearch.size() != 0)
        {
            int materialCount = materialSearch.size();
            for (int i = 0; i < materialCount; i++)
            {
                materialIds.add(materialSearch.get(i).getLong("id"));
            }
        }
        return materialIds;
    }

    /**
     * Restricts queries to organizations from getPermissionAndStartedOrgs. For example, ids 101
     * and 102 give " AND forgid IN(101,102)", the trailing comma being removed. No orgs gives a
     * clause that is always false, so every count and page is empty.
     */
    private String getDefOrgFilter()
    {
        Object[] orgIds = PermissionHelper.getPermissionAndStartedOrgs("im_invaccreport");
        if (orgIds == null || orgIds.length == 0)
        {
            return " And 1 != 1";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" AND forgid IN(");
        for (Object orgId : orgIds)
        {
            sb.append(orgId);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(')');
        return sb.toString();
    }
}
