/*
 * Runs the stock lookup for a mobile bill page that edits a cached desktop bill.
 * clickMobInvQueryOp reads the stock-query operation's settings from the bill's runtime metadata
 * and turns them into an InvQueryConfig. It builds a filter from the current entry row and opens
 * either a condition page or a result page with a close callback. The page cache holds the entry
 * key, row index and serialized config between opening the page and its return. When the page
 * closes, closedCallBack passes the selected ids to MobInvQueryHelper, and dealWithInvRealBalance
 * copies the chosen real-balance record into the current entry row, applying quantity rules,
 * second-quantity handling, lot master file and material inventory lookups. getBillId decides
 * whether the bill is new (id 0) or being edited.
 */
package kd.scmc.mobim.plugin.form.adjustbill.cache;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.mobim.business.helper.MobInvQueryHelper;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.PermissionHelper;
import kd.scmc.msmob.business.helper.change.DataSourceHelper;
import kd.scmc.msmob.common.consts.MobInvQueryConst;
import kd.scmc.msmob.common.consts.SCMCBaseBillMobConst;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBizBillInfoTplPlugin;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.InvQueryConfig;
import kd.scmc.msmob.pojo.InvQueryFieldMappingRelation;
import kd.scmc.msmob.pojo.ParameterSetting;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.IDataSourceConfigService;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;
import kd.scmc.sbs.business.reservation.ReserveHelper;

/**
 * 设计器生成移动开单抽象类，主要实现移动开单立即库存查询的可以通用实现逻辑的功能
 * 
 * 抽离出业务相关的功能方法供子类实现以适应不同的业务场景
 * 
 * 可继承该类直接实现移动开单功能
 */
public abstract class MobBizBillTplCachePlugin extends MobBizBillInfoTplPlugin {

    private static final String INV_QUERY_OP_TYPE_KEY = "scmcinvquery";

    /**
     * setFieldValueOfPc writes a value only when the real-balance field key is null or one of
     * these keys; the keys passed to it here are "qty2nd" and "avbqty2nd", which are both in the
     * set, so those writes go through.
     */
    private static final Set<String> NOT_UPDATE_FIELDKEYS =
        new HashSet<>(Arrays.asList("baseunit", "unit", "unit2nd", "lotnum", "producedate", "expirydate", "baseqty",
            "qty", "qty2nd", "avbbaseqty", "avbqty", "avbqty2nd", "lockbaseqty", "lockqty", "lockqty2nd"));

    /**
     * 获取单据ID用于判断是新增还是编辑
     * 
     * @return {@link Long}
     */
    public Long getBillId() {
        // The model's billid is read first; the page's custom parameter "billid" is only a
        // fallback when the model holds null or the Long 0.
        IDataModel model = getModel();
        Object billId = model.getValue("billid");
        if (billId == null || billId.equals(0L)) {
            IFormView view = this.getView();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            billId = customParams.get("billid");
        }
        // The value is parsed through toString, so a numeric or string parameter both work, while
        // non-numeric text throws NumberFormatException; 0 means no stored bill, which isNew
        // treats as a new bill.
        return billId == null ? 0L : Long.parseLong(billId.toString());
    }

    /**
     * 获取外部单据对象
     * 
     * @return DynamicObject[]
     */
    private DynamicObject[] getPcEntityObject() {
        Long billId = getBillId();
        // A zero id yields an empty array instead of loading, so callers get no element rather
        // than a null entry.
        if (!billId.equals(0L)) {
            DynamicObject singleData = BusinessDataServiceHelper.loadSingle(billId, getPcEntityKey());
            return new DynamicObject[] {singleData};
        }
        return new DynamicObject[0];
    }

    /**
     * Wraps a freshly built bill (new generated id, initialised header and default entry row) in a
     * one-element array.
     */
    private DynamicObject[] createPcEntityArr() {
        DynamicObject pcEntityById = this.createPcEntityObject();
        return new DynamicObject[] {pcEntityById};
    }

    /**
     * 是否新增
     *
     * @return boolean
     */
    private boolean isNew() {
        Long billId = getBillId();
        return billId.equals(0L);
    }

    @Override
    public DynamicObject getPcEntityById(String pcId) {
        // For a new bill the pcId argument is ignored and a brand-new object with a fresh
        // generated id is built on each call; only an existing bill goes through the parent
        // lookup.
        return this.isNew() ? this.createPcEntityObject() : super.getPcEntityById(pcId);
    }

    /**
     * 初始化新的外部单据对象
     *
     * @return pcEntityObject
     */
    private DynamicObject createPcEntityObject() {
        String pcEntityKey = getPcEntityKey();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pcEntityKey);
        DynamicObject newPcEntity = new DynamicObject(dataEntityType);
        // The id is generated and set before the init hooks run, so initDataOfNewPcEntity and
        // newDefaultEntryRow already see the final primary key.
        long id = DB.genLongId(pcEntityKey);
        newPcEntity.set("id", id);
        this.initDataOfNewPcEntity(newPcEntity);
        this.newDefaultEntryRow(newPcEntity);
        return newPcEntity;
    }

    /**
     * 从缓存外部单据对象中得到对象实体，并为其赋值
     * 
     * @return 返回被赋值的外部单据对象实体
     */
    protected final DynamicObject getPcEntityFromCache() {
        return EntityCacheHelper.getPcEntityFromCache(this);
    }

    /**
     * 更新外部单据对象实体并将其更新到缓存
     *
     * @param dataEntityType 主实体类型
     * @param pcEntity 外部单据对象实体
     */
    protected final void updateEntityCache(MainEntityType dataEntityType, DynamicObject pcEntity) {
        // dataEntityType is used only in this null guard; a null bill or type makes the call a
        // no-op instead of pushing anything to the mobile page.
        if (pcEntity == null || dataEntityType == null) {
            return;
        }
        DataSourceHelper.loadPcEntityToMobilePage(this, pcEntity, true);
    }

    /**
     * 点击库存查询操作的通用实现逻辑，组装库存查询参数对象并将其传递至库存查询页面， 库存查询页面根据该参数对象过滤出符合条件的库存数据。
     * 子类可以不用写内置的库存查询操作处理方法了。
     *
     * 库存查询参数包括：1、单据头字段值，2、当前分录行的分录字段值
     * 
     * 库存查询条件的字段的范围为：1、库存过滤字段及其关联的外部单据字段，2、库存更新字段及其关联的外部单据字段
     *
     * @param operationKey 操作标识
     * @param invQueryOpItemKey 在定义元数据中库存查询操作项的标识
     * @param materialKey material字段标识
     */
    protected final void clickMobInvQueryOp(final String operationKey, final String invQueryOpItemKey,
        String materialKey) {
        IDataModel model = getModel();
        IFormView currentView = getView();
        IPageCache pageCache = getPageCache();
        InvQueryConfig invQueryConfig = getInvQueryConfig(invQueryOpItemKey);
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // These custom parameters tell the query page which view opened it, which operation item
        // it serves and whether results may be written back.
        customParams.put("invQueryParentViewId", getView().getEntityId());
        boolean isEditable = isEditable();
        customParams.put("invQueryItemKey", invQueryOpItemKey);
        customParams.put("isEditable", isEditable);
        // The action id must equal the case label in closedCallBack, which is how the returned
        // selection gets applied.
        CloseCallBack closeCallBack = new CloseCallBack(this, "clickMobInvQueryOpCallBack");
        String mobEntryKey = matchEntryKey(operationKey);
        int currentRowIndex = model.getEntryCurrentRowIndex(mobEntryKey);
        // Entry key and row index are stored before any check, because dealWithInvRealBalance and
        // getCurrEntryRow read them back from the page cache after the query page closes.
        pageCache.put("currEntryKeyOfInvQuery", mobEntryKey);
        pageCache.put("currEntryRowIndexOfInvQuery", String.valueOf(currentRowIndex));
        IDataEntityProperty materialProp = model.getProperty(materialKey);
        // A missing material field stops the lookup with a notification before any page opens; the
        // page-cache values above are already written by then.
        if (materialProp == null) {
            String errMsg = String.format(ResManager.loadKDString("库存查询失败，分录“%1$s”上没有定义字段标识“%2$s”，请检查。",
                "MobBizBillTplCachePlugin_clickMobInvQueryOp_0", "scmc-mobim-form", new Object[0]),
                mobEntryKey, materialKey);
            currentView.showErrorNotification(errMsg);
            return;
        }
        // The page cache maps the mobile entry key to the desktop entry key, which can be a dotted
        // path; only the part after the first dot is used to look up the entity, e.g. "a.b"
        // becomes "b".
        String pcEntryKey = getPageCache().get(mobEntryKey);
        String subStrOfEntryKey = pcEntryKey.contains(".") ? StringUtils.substringAfter(pcEntryKey, ".") : pcEntryKey;
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(this.getPcEntityKey());
        EntityType entityType = (EntityType)dataEntityType.getAllEntities().get(subStrOfEntryKey);
        // On a sub-entry page the current row index is the sub-entry row, so the parent view's
        // entity id and its row index for the same entry key are also sent to let the query page
        // reach the main entry row.
        Boolean isSubEntry = (Object)entityType instanceof SubEntryType ? Boolean.TRUE : Boolean.FALSE;
        if (isSubEntry) {
            IFormView parentView = currentView.getParentView();
            IDataModel parentModel = parentView.getModel();
            String mobFromKeyOfMainPage = parentView.getEntityId();
            int currMainEntryRowIndex = parentModel.getEntryCurrentRowIndex(mobEntryKey);
            customParams.put("mobFormKeyOfSubPage", this.getFormKey());
            customParams.put("currSubEntryRowIndex", String.valueOf(currentRowIndex));
            customParams.put("mobFormKeyOfMainPage", mobFromKeyOfMainPage);
            customParams.put("currMainEntryRowIndex", String.valueOf(currMainEntryRowIndex));
        } else {
            customParams.put("mobFormKeyOfMainPage", this.getFormKey());
            customParams.put("currMainEntryRowIndex", String.valueOf(currentRowIndex));
        }
        customParams.put("isSubEntry", isSubEntry);
        DynamicObject material = (DynamicObject)model.getValue(materialKey, currentRowIndex);
        DynamicObject currEntityObject = this.getPcEntityFromCache();
        // The config is serialized once and used twice: cached for the return trip and passed to
        // the query page.
        String invQueryConfigStr = SerializationUtils.toJsonString(invQueryConfig);
        pageCache.put("invQueryConfigCache", invQueryConfigStr);
        String pcEntityStr = DynamicObjectSerializeUtil.serialize(new DynamicObject[] {currEntityObject}, dataEntityType);
        customParams.put("invQueryConfig", invQueryConfigStr);
        customParams.put("datasource", pcEntityStr);
        customParams.put("pcEntityKey", getPcEntityKey());
        // With no material on the row the user first gets the condition page to enter criteria;
        // with a material a filter is built from the row and the result list opens directly.
        if (material == null) {
            customParams.put("srcFilterFrom", "msmob_invquerycondition");
            PageUtils.showFormPage(currentView, "msmob_invquerycondition", customParams, closeCallBack);
        } else {
            QFilter qFilter = this.createInvRealBalanceFilter(currEntityObject, currentRowIndex, invQueryConfig);
            customParams.put("filterCondition", qFilter.toSerializedString());
            customParams.put("srcFilterFrom", "mob_bizbill");
            this.showInvQueryResultList(customParams, closeCallBack);
        }
    }

    /**
     * 打开库存结果查询页面
     *
     * @param customParams 自定义参数集合
     * @param closeCallBack 关闭回调
     */
    private void showInvQueryResultList(Map<String, Object> customParams, final CloseCallBack closeCallBack) {
        IDataModel model = getModel();
        IFormView currentView = getView();
        // When the bill has no org nothing opens and no message is shown; the result page opens
        // only after the permission check for the real-balance report passes for that org.
        DynamicObject org = (DynamicObject)model.getValue("org");
        if (org != null) {
            Long orgId = Long.valueOf(org.getPkValue().toString());
            boolean isView = PermissionHelper.checkPermission(orgId, MetaUtils
                .getPcAppId("im_inv_realbalance"),
                "im_inv_realbalance", "47150e89000000ac");
            if (isView) {
                PageUtils.showFormPage(currentView, "msmob_invqueryresult", customParams,
                    closeCallBack);
            } else {
                String errMsg =
                    ResManager.loadKDString("您没有即时库存余额表的查询权限，请联系管理员。", "MobBizBillInfoTplPlugin_INVQUERY_PERMVIEW",
                        "scmc-msmob-form", new Object[0]);
                currentView.showErrorNotification(errMsg);
            }
        }
    }

    /**
     * 库存查询配置参数对象
     *
     * @param invQueryOpItemKey 在定义元数据中库存查询操作项的标识
     * @return 库存查询配置参数对象，包括库存查询条件和库存查询结果字段的映射关系集合
     */
    private InvQueryConfig getInvQueryConfig(String invQueryOpItemKey) {
        // The operation parameter is read from the runtime entity metadata found by the bill's
        // number, not from the mobile form.
        String entityId = MetadataDao.getIdByNumber(this.getPcEntityKey(), MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        List<EntityItem<?>> items = entityMetadata.getItems();
        String opParameter = this.getOperationParameter(items, invQueryOpItemKey);
        return this.parseOpParameter(opParameter);
    }

    /**
     * 解析操作项的配置参数为库存查询配置参数对象
     *
     * @param opParameter 操作项的参数
     * @return 库存查询配置参数对象，包括库存查询条件和库存查询结果字段的映射关系集合
     */
    private InvQueryConfig parseOpParameter(String opParameter) {
        // The operation parameter is expected to be a JSON object holding a "settingparam" object
        // and a "fielddata" array of mapping rows.
        Map<String, Object> paramDictionary =
            (Map<String, Object>)SerializationUtils.fromJsonString(opParameter, (Class)Map.class);
        Map<String, Object> settingParam = (Map<String, Object>)paramDictionary.get("settingparam");
        List<Map<String, Object>> fieldMappings =
            (List<Map<String, Object>>)paramDictionary.get("fielddata");
        return this.createInvQueryConfig(settingParam, fieldMappings);
    }

    /**
     * 创建库存查询配置参数对象
     *
     * @param settingParam 参数设置集合
     * @param invQueryFieldMappings 库存查询条件和库存查询结果字段的映射关系信息集合
     * @return 库存查询配置参数对象，包括库存查询条件和库存查询结果字段的映射关系集合
     */
    private InvQueryConfig createInvQueryConfig(Map<String, Object> settingParam,
        List<Map<String, Object>> invQueryFieldMappings) {
        InvQueryConfig invQueryConfig = new InvQueryConfig();
        ParameterSetting parameterSetting = this.createParameterSetting(settingParam);
        List<InvQueryFieldMappingRelation> invQueryFieldMappingList =
            this.createInvQueryFieldMappings(invQueryFieldMappings);
        invQueryConfig.setParameterSetting(parameterSetting);
        invQueryConfig.setInvQueryFieldMappingRelations(invQueryFieldMappingList);
        return invQueryConfig;
    }

    /**
     * 参数设置对象
     *
     * @param settingParam 参数设置集合
     * @return 参数设置对象
     */
    private ParameterSetting createParameterSetting(Map<String, Object> settingParam) {
        ParameterSetting parameterSetting = new ParameterSetting();
        // A null or empty settings map returns a ParameterSetting with nothing set; each value
        // present must already be a String or Boolean, or the cast throws ClassCastException.
        if (settingParam != null && settingParam.size() > 0) {
            String returnType = (String)settingParam.get("returntype");
            String dealType = (String)settingParam.get("dealtype");
            String proQtyField = (String)settingParam.get("proqtyfield");
            String qtyRule = (String)settingParam.get("qtyrule");
            Boolean newDeal = (Boolean)settingParam.get("newdeal");
            String actionId = (String)settingParam.get("actionid");
            String pluginName = (String)settingParam.get("pluginname");
            parameterSetting.setReturnType(returnType);
            parameterSetting.setDealType(dealType);
            parameterSetting.setSupplyQtyField(proQtyField);
            parameterSetting.setQtyRule(qtyRule);
            parameterSetting.setNewDeal(newDeal);
            parameterSetting.setActionId(actionId);
            parameterSetting.setPluginName(pluginName);
        }
        return parameterSetting;
    }

    /**
     * 库存查询条件和库存查询结果字段的映射关系信息集合
     *
     * @param invQueryFieldMappings 库存查询条件和库存查询结果字段的映射关系信息集合
     * @return 库存查询字段映射关系集合
     */
    private List<InvQueryFieldMappingRelation>
        createInvQueryFieldMappings(List<Map<String, Object>> invQueryFieldMappings) {
        // The result follows the condition page's mapping order: each condition field is paired
        // with every config row whose "metadatakey" equals its real-balance field and whose
        // "currentmetadatakey" is non-empty. Config rows with no matching condition field are
        // dropped, and two rows with the same metadatakey give two relations.
        int size = 10;
        List<InvQueryFieldMappingRelation> fieldMappingConfigs = new ArrayList<>(size);
        if (invQueryFieldMappings == null || invQueryFieldMappings.isEmpty()) {
            return fieldMappingConfigs;
        }
        Map<String, PropertyNode> fieldMapping = this.getFieldMappingOfQueryCondition();
        for (Map.Entry<String, PropertyNode> fieldMappingEntry : fieldMapping.entrySet()) {
            String invFilterFieldkey = fieldMappingEntry.getKey();
            PropertyNode realBalFieldNode = fieldMappingEntry.getValue();
            String realBalFieldKey = realBalFieldNode.getFieldKey();
            for (Map<String, Object> fieldMappingInfo : invQueryFieldMappings) {
                String invRealBalFieldKey = (String)fieldMappingInfo.get("metadatakey");
                String pcFieldKey = (String)fieldMappingInfo.get("currentmetadatakey");
                Boolean isFilter = (Boolean)fieldMappingInfo.get("qfilter");
                Boolean isUpdate = (Boolean)fieldMappingInfo.get("update");
                Boolean isMatch = (Boolean)fieldMappingInfo.get("match");
                if (realBalFieldKey.equals(invRealBalFieldKey) && !StringUtils.isEmpty(pcFieldKey)) {
                    InvQueryFieldMappingRelation invQueryFieldMapping = new InvQueryFieldMappingRelation();
                    // Missing qfilter, update or match flags become false, so later unboxing in
                    // the filter, match and update loops cannot meet a null.
                    isMatch = isMatch == null ? Boolean.FALSE : isMatch;
                    isFilter = isFilter == null ? Boolean.FALSE : isFilter;
                    isUpdate = isUpdate == null ? Boolean.FALSE : isUpdate;
                    invQueryFieldMapping.setMatch(isMatch);
                    invQueryFieldMapping.setFilter(isFilter);
                    invQueryFieldMapping.setUpdate(isUpdate);
                    invQueryFieldMapping.setPcFieldKey(pcFieldKey);
                    invQueryFieldMapping.setRealBalFieldKey(realBalFieldKey);
                    invQueryFieldMapping.setInvFilterFieldKey(invFilterFieldkey);
                    fieldMappingConfigs.add(invQueryFieldMapping);
                }
            }
        }
        return fieldMappingConfigs;
    }

    /**
     * 获取库存查询过滤字段的字段映射关系
     *
     * @return 库存查询过滤字段的字段映射关系
     */
    private Map<String, PropertyNode> getFieldMappingOfQueryCondition() {
        // The condition page's data-source config maps each condition field key to a PropertyNode
        // whose field key names the real-balance field.
        IDataSourceConfigService dataSourceConfigService = new DataSourceConfigServiceImpl();
        DataSourceConfig dataSourceConfig =
            dataSourceConfigService.getDataSourceConfig("msmob_invquerycondition");
        return dataSourceConfig.getFieldMapping();
    }

    /**
     * 获取操作的配置参数
     *
     * @param items 实体元数据上定义的字段集合
     * @param invQueryOpKey 在定义元数据中库存查询操作项的标识
     * @return 操作项的配置参数
     */
    private String getOperationParameter(List<EntityItem<?>> items, String invQueryOpKey) {
        String pcEntityKey = this.getPcEntityKey();
        for (EntityItem<?> item : items) {
            String itemKey = item.getKey();
            // Only the entity item whose key equals the bill number is searched, and it is cast to
            // BillEntity to reach its operations.
            if (!pcEntityKey.equals(itemKey)) {
                continue;
            }
            List<Operation> operations = ((BillEntity)(Object)item).getOperations();
            for (Operation operation : operations) {
                String key = operation.getKey();
                String operationType = operation.getOperationType();
                // The first operation whose type is the stock-query type and whose key equals the
                // requested item key wins; when none matches, an empty string is returned.
                if (!"scmcinvquery".equals(operationType) || !key.equals(invQueryOpKey)) {
                    continue;
                }
                CustOperationParameter operationParameter = (CustOperationParameter)operation.getParameter();
                return operationParameter.getParameter();
            }
        }
        return "";
    }

    /**
     * 创建库存查询过滤条件对象
     *
     * @param currEntityObject 业务实体对象
     * @param entryRowIndex 当前分录行索引
     * @param invQueryConfig 库存查询配置项
     * @return 库存查询过滤条件对象
     */
    private QFilter createInvRealBalanceFilter(DynamicObject currEntityObject, int entryRowIndex,
        InvQueryConfig invQueryConfig) {
        // The constant seed condition gives a non-empty QFilter that every later condition can be
        // chained onto with and().
        QFilter invRealBalanceFilter = new QFilter("1", "=", SCMCBaseBillMobConst.IDENT_EQ_VAL);
        List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations =
            invQueryConfig.getInvQueryFieldMappingRelations();
        for (InvQueryFieldMappingRelation invQueryFieldMapping : invQueryFieldMappingRelations) {
            Boolean isFilter = invQueryFieldMapping.getFilter();
            // Only relations flagged as filters add conditions; update-only and match-only
            // mappings do not narrow the query.
            if (!isFilter) {
                continue;
            }
            String pcFieldKey = invQueryFieldMapping.getPcFieldKey();
            // The property is looked up by the last path segment, e.g. "billentry.material" is
            // searched as "material", while the header read below uses the full key; a key that
            // finds no property leaves the value null and is skipped.
            String tempPcFieldKey = pcFieldKey.contains(".")
                ? pcFieldKey.substring(pcFieldKey.lastIndexOf(".") + 1) : pcFieldKey;
            IDataEntityProperty property =
                ((BillEntityType)currEntityObject.getDynamicObjectType()).findProperty(tempPcFieldKey);
            Object fieldValue = null;
            if (this.isHeadProp(property)) {
                fieldValue = currEntityObject.get(pcFieldKey);
            } else if (this.isSubEntryProp(property)) {
                IDataEntityType parent = property.getParent();
                IDataEntityType entry = parent.getParent();
                String pcEntryKey = entry.getName();
                String pcSubEntryKey = parent.getName();
                fieldValue = this.getSubEntryFieldValue(currEntityObject, pcEntryKey, pcSubEntryKey, pcFieldKey, entryRowIndex);
            } else if (this.isEntryProp(property)) {
                String entryKey = property.getParent().getName();
                fieldValue = this.getEntryFieldValue(currEntityObject, entryKey, pcFieldKey, entryRowIndex);
            }
            if (fieldValue == null || "".equals(fieldValue)) {
                continue;
            }
            String realBalFieldKey = invQueryFieldMapping.getRealBalFieldKey();
            // A referenced object filters on its id; when its type has a basedata "masterid"
            // property, the master's id is used instead, e.g. a material row filters as
            // "material.id = <master id>".
            if (fieldValue instanceof DynamicObject) {
                IDataEntityProperty masterIdProp =
                    ((RefEntityType)((DynamicObject)fieldValue).getDynamicObjectType()).findProperty("masterid");
                if (masterIdProp instanceof BasedataProp) {
                    fieldValue = ((DynamicObject)fieldValue).get("masterid");
                }
                Long id = ((DynamicObject)fieldValue).getLong("id");
                StringBuilder newFieldKey = new StringBuilder();
                newFieldKey.append(realBalFieldKey);
                newFieldKey.append('.');
                newFieldKey.append("id");
                invRealBalanceFilter.and(newFieldKey.toString(), "=", id);
                continue;
            }
            // An array value, such as a multi-select field, becomes an "in" condition; any other
            // non-empty value becomes an equality.
            if (fieldValue instanceof Object[]) {
                invRealBalanceFilter.and(realBalFieldKey, "in", fieldValue);
                continue;
            }
            invRealBalanceFilter.and(realBalFieldKey, "=", fieldValue);
        }
        return invRealBalanceFilter;
    }

    /**
     * 获取当前子分录行上的指定分录字段的值。
     *
     * @param currEntityObject
     *            当前外部单据对象实体对象
     * @param pcEntryKey
     *            当前外部单据上具体分录实体字段标识
     * @param pcSubEntryKey
     *            子分录实体字段标识
     * @param pcSubEntryFieldKey
     *            子分录字段标识
     * @param subEntryRowIndex
     *            当前子分录行
     * @return entryFieldValue，指定分录字段值
     */
    protected Object getSubEntryFieldValue(DynamicObject currEntityObject, String pcEntryKey, String pcSubEntryKey,
                                        String pcSubEntryFieldKey, int subEntryRowIndex) {
        // The default throws KDBizException so that a page with sub-entry filter fields fails
        // visibly until a subclass supplies the value.
        String errMsg =
                String.format(ResManager.loadKDString("当前页面暂不支持子分录字段值的获取，请重写MobBizBillInfoTplPlugin.getSubEntryFieldValue方法。",
                        "MobBizBillInfoTplPlugin_getSubEntryFieldValue", "scmc-msmob-form", new Object[0]));
        throw new KDBizException(errMsg);
    }

    /**
     * 获取当前分录行上的指定分录字段的值
     * 
     * @param currEntityObject
     *            当前外部单据对象实体对象
     * @param pcEntryKey
     *            当前外部单据上具体分录实体字段标识
     * @param pcEntryFieldKey
     *            分录字段标识
     * @param entryRowIndex
     *            当前移动页面分录行索引
     * @return {@link Object}
     */
    private Object getEntryFieldValue(DynamicObject currEntityObject, String pcEntryKey, String pcEntryFieldKey,
        int entryRowIndex) {
        // entryRowIndex is the mobile row; the desktop row is found through the id stored in the
        // mobile field named by the entry mapping, not by position.
        IDataModel model = getModel();
        DataSourceConfig dataSourceConfig = this.getDataSourceConfig();
        EntryMappingRelationship entryMappingRelationship =
            DataSourceConfigHelper.getEntryMappingRelationship(dataSourceConfig, pcEntryKey);
        String mobEntryIdKey = entryMappingRelationship.getMobEntryIdKey();
        // 通过当前移动页面的分录行找出单据上对应的分录行
        Long mobEntryId = (Long)model.getValue(mobEntryIdKey, entryRowIndex);
        DynamicObjectCollection entryRowColl = currEntityObject.getDynamicObjectCollection(pcEntryKey);
        // 获取当前分录行
        DynamicObject currEntryRow = entryRowColl.stream()
            .filter(entryRow -> entryRow.getPkValue().equals(mobEntryId)).findFirst().get();
        // 去掉分录实体前缀，只保留分录字段名
        pcEntryFieldKey = pcEntryFieldKey.contains(".")
            ? pcEntryFieldKey.substring(pcEntryFieldKey.lastIndexOf(".") + 1) : pcEntryFieldKey;
        return currEntryRow.get(pcEntryFieldKey);
    }

    /**
     * 是否单据头属性
     *
     * @param property 字段属性对象
     * @return boolean true：单据头属性 false：不是
     */
    private boolean isHeadProp(IDataEntityProperty property) {
        // A null property counts as neither header, entry nor sub-entry, so
        // createInvRealBalanceFilter leaves its value unset.
        return property == null ? false : property.getParent() instanceof MainEntityType;
    }

    /**
     * 是否单据子分录属性
     *
     * @param property 字段属性对象
     * @return boolean true：单据子分录属性 false：不是
     */
    private boolean isSubEntryProp(IDataEntityProperty property) {
        return property == null ? false : property.getParent() instanceof SubEntryType;
    }

    /**
     * 是否单据分录属性
     * 
     * @param property 字段属性对象
     * @return boolean true：单据分录属性 false：不是
     */
    private boolean isEntryProp(IDataEntityProperty property) {
        // Sub-entry properties are excluded first, so a property counts as an entry property only
        // when it is not on a sub-entry.
        return this.isSubEntryProp(property) ? false : property == null ? false : property.getParent() instanceof EntryType;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The parent handler runs first for every callback.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "clickMobInvQueryOpCallBack": {
                String returnData = (String)closedCallBackEvent.getReturnData();
                // The result page returns a JSON array of selected real-balance ids, which the
                // helper loads and applies to the cached bill.
                List<Long> pcEntityIds = (List<Long>)JSON.parseObject(returnData, List.class);
                MobInvQueryHelper.mobInvQueryCloseCallBack(this, pcEntityIds);
                this.setMainEntryTitle();
                break;
            }
            default: {
                break;
            }
        }
        // The main entry grid is refreshed after every close callback, including those with other
        // action ids.
        String entryKey = this.getEntryEntity();
        this.getView().updateView(entryKey);
    }

    /**
     * 返回主页面的缓存
     *
     * @return 页面缓存对象
     */
    protected IPageCache getMainPageCache() {
        // getCurrEntryRow reads the stored row index through this hook, so a subclass can point it
        // at another page's cache; by default it is this page's cache.
        return this.getPageCache();
    }

    /**
     * 通用实现处理选中的即时库存余额数据的填充处理逻辑
     *
     * @param pcEntityFromCache 单据实体对象
     * @param invRealBalance 被选中的即时库存数据对象
     */
    protected DynamicObject dealWithInvRealBalance(DynamicObject pcEntityFromCache,
        final DynamicObject invRealBalance) {
        // Available and reserved quantities are refreshed before anything is copied, so the values
        // written to the bill already subtract reservations.
        this.updateQtyInfoOfInvRealBalance(invRealBalance);
        IPageCache pageCache = this.getPageCache();
        String currMobEntryKey = pageCache.get("currEntryKeyOfInvQuery");
        // Both keys come from the page cache filled by clickMobInvQueryOp; without that earlier
        // call on this page they are missing.
        String pcEntryKey = pageCache.get(currMobEntryKey);
        DynamicObject currPcEntryRow = this.getCurrEntryRow(pcEntityFromCache, pcEntryKey);
        if (currPcEntryRow == null) {
            return pcEntityFromCache;
        }
        String invQueryConfigCache = pageCache.get("invQueryConfigCache");
        InvQueryConfig invQueryConfig =
            SerializationUtils.fromJsonString(invQueryConfigCache, InvQueryConfig.class);
        List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations =
            invQueryConfig.getInvQueryFieldMappingRelations();
        // The bill is returned unchanged when there is no current row or the chosen record
        // conflicts with any match field.
        boolean isMatchAll = this.isMatchAll(currPcEntryRow, invRealBalance, invQueryFieldMappingRelations);
        if (!isMatchAll) {
            return pcEntityFromCache;
        }
        // 设置单据分录行行类型默认值
        this.setLineType(currPcEntryRow);
        int size = 16;
        Map<String, String> invQtyMap = new HashMap<>(size);
        Map<String, BigDecimal> qtyMap = new HashMap<>(size);
        Map<String, BigDecimal> avbQtyMap = new HashMap<>(size);
        List<String> qtyFields = MobInvQueryConst.INV_REAL_BALANCE_QTY_FIELDS;
        List<String> avbQtyFields = MobInvQueryConst.INV_REAL_BALANCE_AVBQTY_FIELDS;
        ParameterSetting parameterSetting = invQueryConfig.getParameterSetting();
        String qtyRule = parameterSetting.getQtyRule();
        // Only update-flagged relations write to the row; the material, quantity and plain-field
        // branches decide the value, and every branch ends in the set call below.
        for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
            Boolean isUpdate = fieldMappingRelation.getUpdate();
            if (!isUpdate) {
                continue;
            }
            String pcFieldKey = fieldMappingRelation.getPcFieldKey();
            String setValuePcFieldKey = this.getPcFieldKeyOfSettingValue(pcFieldKey);
            String invRealBalanceFieldKey = fieldMappingRelation.getRealBalFieldKey();
            Object invRealBalFieldValue;
            // Material is not copied directly: the material inventory info for the record's org
            // and material is loaded and written in its place.
            if ("material".equals(invRealBalanceFieldKey)) {
                DynamicObject org = (DynamicObject)invRealBalance.get("org");
                DynamicObject material = (DynamicObject)invRealBalance.get(invRealBalanceFieldKey);
                Long orgId = org.getLong("id");
                String orgNumber = org.getString("number");
                invRealBalFieldValue = this.getMaterialInvInfo(material, orgId, orgNumber, setValuePcFieldKey, pcEntityFromCache);
            } else if (invRealBalanceFieldKey.contains("qty")) {
                invQtyMap.put(invRealBalanceFieldKey, setValuePcFieldKey);
                BigDecimal reqQty = currPcEntryRow.getBigDecimal(setValuePcFieldKey);
                BigDecimal supplyQty = invRealBalance.getBigDecimal(invRealBalanceFieldKey);
                // The rule chooses the value: "reqqty" keeps the row's quantity, "minrule" with a
                // non-zero row quantity takes the smaller one, and everything else takes the stock
                // quantity. E.g. row 5, stock 3 under "minrule" gives 3; row 0 under "minrule"
                // gives 3; row null under "reqqty" gives null.
                if (reqQty == null || reqQty.compareTo(BigDecimal.ZERO) == 0 || !"minrule".equals(qtyRule)) {
                    invRealBalFieldValue = "reqqty".equals(qtyRule) ? reqQty : supplyQty;
                } else {
                    invRealBalFieldValue = reqQty.compareTo(supplyQty) > 0 ? supplyQty : reqQty;
                }
                // Chosen values are also sorted by the real-balance field into available or
                // ordinary quantity maps keyed by the bill field, for the quantity pass after the
                // loop.
                if (avbQtyFields.contains(invRealBalanceFieldKey)) {
                    avbQtyMap.put(setValuePcFieldKey, (BigDecimal)invRealBalFieldValue);
                } else if (qtyFields.contains(invRealBalanceFieldKey)) {
                    qtyMap.put(setValuePcFieldKey, (BigDecimal)invRealBalFieldValue);
                }
            } else {
                invRealBalFieldValue = invRealBalance.get(invRealBalanceFieldKey);
            }
            currPcEntryRow.set(setValuePcFieldKey, invRealBalFieldValue);
            // The lot field gets its value first; setLotValue may then also fill the lot master
            // file reference.
            if ("lotnum".equals(invRealBalanceFieldKey)) {
                this.setLotValue(pcEntityFromCache, invRealBalance, currPcEntryRow, pcEntryKey, pcFieldKey);
            }
        }
        // The decision is made after the loop, so it reads the quantities just written.
        boolean updateZeroToQty2nd = this.isUpdateZeroToQty2nd(currPcEntryRow, invQueryFieldMappingRelations);
        this.setBillQtyByDirFromQty(currPcEntryRow, qtyMap, invQtyMap, updateZeroToQty2nd,
            "qty", "qty2nd");
        this.setBillQtyByDirFromQty(currPcEntryRow, avbQtyMap, invQtyMap, updateZeroToQty2nd,
            "avbqty", "avbqty2nd");
        Long.valueOf(currPcEntryRow.getPkValue().toString());  
        return pcEntityFromCache;
    }

    private void setFieldValueOfPc(DynamicObject currPcEntryRow, String pcFieldKey, Object pcFieldValue, String invRealBalFieldKey) {
        // The value is written only when the real-balance key is null or in NOT_UPDATE_FIELDKEYS.
        if(invRealBalFieldKey == null || NOT_UPDATE_FIELDKEYS.contains(invRealBalFieldKey)) {
            currPcEntryRow.set(pcFieldKey, pcFieldValue);
        }
    }

    /**
     * 
     * 设置外部单据上基本数量和数量
     * 
     * @param currPcEntryRow 当前外部单据上当前分录行
     * @param qtyMap 指定键key：字段键，value：字段值
     * @param invQtyMap 库存字段对应的外部单据的字段映射
     * @param updateZeroToQty2nd 是否更新第二数量为0到外部单据的第二数量中
     * @param qtyKey 指定的数量字段键
     * @param qty2ndKey 指定的第二数量字段键
     */
    private void setBillQtyByDirFromQty(DynamicObject currPcEntryRow, Map<String, BigDecimal> qtyMap,
        Map<String, String> invQtyMap, boolean updateZeroToQty2nd, final String qtyKey, final String qty2ndKey) {
        // The main quantity is always written first when mapped; the second-unit quantity is then
        // either forced to zero or taken from the map and clamped at zero, e.g. -2 becomes 0.
        this.setBillQty(currPcEntryRow, qtyMap, invQtyMap, qtyKey);
        String qty2ndKeyOfPc = invQtyMap.get(qty2ndKey);
        // Without a bill field mapped to the second-unit key nothing further is written.
        if (qty2ndKeyOfPc == null) {
            return;
        }
        if (updateZeroToQty2nd) {
            this.setFieldValueOfPc(currPcEntryRow, qty2ndKeyOfPc, BigDecimal.ZERO, qty2ndKey);
        } else if(qty2ndKeyOfPc != null){
            BigDecimal avbqty2ndValue = qtyMap.get(qty2ndKeyOfPc).compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : qtyMap.get(qty2ndKeyOfPc);
            this.setFieldValueOfPc(currPcEntryRow, qty2ndKeyOfPc, avbqty2ndValue, qty2ndKey);
        }
    }

    /**
     * 获取外部单据当前分录行
     * 
     * @param pcEntityFromCache 外部单据对象
     * @param pcEntryKey 外部单据分录标识
     * @return DynamicObject
     */
    protected final DynamicObject getCurrEntryRow(DynamicObject pcEntityFromCache, String pcEntryKey) {
        IPageCache pageCache = this.getMainPageCache();
        // The cached index is a position in the desktop entry collection; an index past its end
        // throws IndexOutOfBoundsException, and a null or empty collection returns null instead.
        int currEntryRowIndex = Integer.parseInt(pageCache.get("currEntryRowIndexOfInvQuery"));
        DynamicObjectCollection entryRowColl = pcEntityFromCache.getDynamicObjectCollection(pcEntryKey);
        if(entryRowColl == null || entryRowColl.isEmpty()) {
            return null;
        }
        return entryRowColl.get(currEntryRowIndex);
    }

    /**
     * 设置即时库存余额的各个数量字段，使即时库存余额表中显示的数量信息是在即时库存余额表的能查询到数量基础上再减去预占数量
     *
     * @param invRealBalance 即时库存余额表对象
     */
    protected final void updateQtyInfoOfInvRealBalance(DynamicObject invRealBalance) {
        // The reservation helper is queried for this one record; the loop still checks the id and
        // copies only the first row with that id.
        QFilter qFilter = new QFilter("id", "=", invRealBalance.getPkValue());
        DataSet invaccAvbBaseqty = ReserveHelper.getInvaccAvbbaseqty(qFilter.toArray());
        try {
            while (invaccAvbBaseqty.hasNext()) {
                Row row = invaccAvbBaseqty.next();
                Object invRealBalanceIdFromReserve = row.get("id");
                Object invRealBalanceId = invRealBalance.getPkValue();
                if (!invRealBalanceId.equals(invRealBalanceIdFromReserve)) {
                    continue;
                }
                // Source columns are renamed onto the real-balance fields: available and reserved
                // quantities in unit, base unit and second unit. When no row matches, the record
                // keeps its original values.
                invRealBalance.set("avbqty", row.get("avbbqty"));
                invRealBalance.set("avbbaseqty", row.get("avbbaseqty"));
                invRealBalance.set("avbqty2nd", row.get("avbbtndqty"));
                invRealBalance.set("lockqty", row.get("reserveqty"));
                invRealBalance.set("lockbaseqty", row.get("reservebaseqty"));
                invRealBalance.set("lockqty2nd", row.get("reserveunit2ndqty"));
                break;
            }
        } finally {
            // The DataSet is closed in finally so it is released even when reading a row fails.
            invaccAvbBaseqty.close();
        }
    }

    /**
     * 判断是否需要将外部单据的第二数量更新为0：
     * 更新或匹配字段中同时包含数量和第二数量字段，且当前分录行数量不为0，而第二数量为空或为0
     * 
     * @param currPcEntryRow 外部单据当前分录行
     * @param invQueryFieldMappingRelations 库存查询条件和库存查询结果字段的映射关系集合
     * @return boolean true：需要 false：不需要
     */
    private boolean isUpdateZeroToQty2nd(DynamicObject currPcEntryRow, List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
        int size = 10;
        List<InvQueryFieldMappingRelation> matchFieldMappings = new ArrayList<>(size);
        List<InvQueryFieldMappingRelation> updateFieldMappings = new ArrayList<>(size);
        List<InvQueryFieldMappingRelation> updateOrMatchFieldMappings = new ArrayList<>(size);
        for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
            Boolean isUpdate = fieldMappingRelation.getUpdate();
            Boolean isMatch = fieldMappingRelation.getMatch();
            if (isUpdate) {
                updateFieldMappings.add(fieldMappingRelation);
            }
            if (isMatch) {
                matchFieldMappings.add(fieldMappingRelation);
            }
        }
        // Update relations are added before match relations, so when both map a quantity,
        // getBillQtyAndQty2ndKey keeps the match one; a relation with both flags appears twice,
        // which only rewrites the same key.
        updateOrMatchFieldMappings.addAll(updateFieldMappings);
        updateOrMatchFieldMappings.addAll(matchFieldMappings);

        Map<String, String> qtyKeyMap = this.getBillQtyAndQty2ndKey(updateOrMatchFieldMappings);
        boolean updateQty2nd = false;
        String qtyUnit2ndKey = qtyKeyMap.get("qtyunit2nd");
        String qtyKey = qtyKeyMap.get("qty");
        if(StringUtils.isNotBlank(qtyUnit2ndKey) && StringUtils.isNotBlank(qtyKey)) {
            BigDecimal pageQty2nd = currPcEntryRow.getBigDecimal(qtyUnit2ndKey);
            BigDecimal pageQty= currPcEntryRow.getBigDecimal(qtyKey);
            // True only when both keys exist, the row quantity is non-zero, and the second
            // quantity is null or zero; e.g. qty 10 with qty2nd 0 gives true.
            updateQty2nd = pageQty != null && pageQty.compareTo(BigDecimal.ZERO) != 0 && (pageQty2nd == null || pageQty2nd.compareTo(BigDecimal.ZERO) == 0);
        }
        return updateQty2nd;
    }

    /**
     * 获取单据上的基本单位数量和双计量数量字段标识key
     * 
     * @param updateOrMatchFieldMappings 更新或匹配的字段映射关系
     * @return 字段标识key集合
     */
    private Map<String, String> getBillQtyAndQty2ndKey(List<InvQueryFieldMappingRelation> updateOrMatchFieldMappings) {
        int size = 16;
        Map<String, String> keyMap = new HashMap<>(size);
        for (InvQueryFieldMappingRelation fieldMappingRelation : updateOrMatchFieldMappings) {
            String pcFieldKey = fieldMappingRelation.getPcFieldKey();
            String realBalFieldKey = fieldMappingRelation.getRealBalFieldKey();
            pcFieldKey = this.getPcFieldKeyOfSettingValue(pcFieldKey);
            // "avbqty" and "qty" share one slot, as do their second-unit forms, so a later
            // relation overwrites an earlier one.
            if ("avbqty".equals(realBalFieldKey) || "qty".equals(realBalFieldKey)) {
                keyMap.put("qty", pcFieldKey);
            }
            if ("avbqty2nd".equals(realBalFieldKey) || "qty2nd".equals(realBalFieldKey)) {
                keyMap.put("qtyunit2nd", pcFieldKey);
            }
        }
        return keyMap;
    }

    /**
     * 获取设置值的外部单据的字段key，不包括分录实体key。例如：entry.qty
     * 
     * @param pcFieldKey 外部单据的字段key
     * @return 设置值的外部单据的字段key
     */
    protected final String getPcFieldKeyOfSettingValue(String pcFieldKey) {
        // The key after the last dot is returned, e.g. "billentry.qty" gives "qty"; null, empty or
        // dotless keys are returned unchanged.
        int index = StringUtils.isEmpty(pcFieldKey) ? -1 : pcFieldKey.lastIndexOf('.');
        if (index != -1) {
            pcFieldKey = pcFieldKey.substring(index + 1);
        }
        return pcFieldKey;
    }

    /**
     * 设置单据上的数量字段
     * 
     * @param currPcEntryRow 单据当前分录行
     * @param qtyMap 数量值集合
     * @param invQtyMap 库存数量字段key和单据上的数量字段key的映射集合
     * @param invRealBalQtyKey 即时库存余额表上的数量字段key
     * 
     */
    private void setBillQty(DynamicObject currPcEntryRow, Map<String, BigDecimal> qtyMap, Map<String, String> invQtyMap,
        String invRealBalQtyKey) {
        // An unmapped key writes nothing; a mapped bill field with no entry in qtyMap is set to
        // null.
        String pcFieldKey = invQtyMap.get(invRealBalQtyKey);
        if (pcFieldKey == null) {
            return;
        }
        BigDecimal qtyValue = qtyMap.get(invQtyMap.get(invRealBalQtyKey));
        currPcEntryRow.set(pcFieldKey, qtyValue);
    }

    /**
     * 是采用批号管理 设置 单据选中库存中的批号到单据
     *
     * @param pcEntityFromCache 单据实体对象
     * @param invRealBalance 被选中的即时库存数据对象
     * @param currPcEntryRow 单据当前分录行
     * @param pcEntryKey 单据当前分录key
     * @param pcEntryFieldKey 单据当前分录字段key
     */
    protected void setLotValue(DynamicObject pcEntityFromCache, final DynamicObject invRealBalance,
        DynamicObject currPcEntryRow, String pcEntryKey, String pcEntryFieldKey) {
        // The lot master file is written only when the common lot service reports it is in use,
        // and only when a matching lot is found.
        Boolean isUseLotMf =
            (Boolean)DispatchServiceHelper.invokeBizService("mpscmm", "mscommon", "LotMainFileService",
                "isUseLotMainFile", new Object[0]);
        if (isUseLotMf) {
            Long lotMainFileId = this.getLotMainFileId(invRealBalance);
            if (lotMainFileId != null) {
                this.setLotValue(currPcEntryRow, pcEntityFromCache, pcEntryKey, pcEntryFieldKey, lotMainFileId);
            }
        }
    }

    private Long getLotMainFileId(DynamicObject invRealBalance) {
        final Map<Long, Long> realBalanceTolot = new HashMap<>(16);
        // 即时库存
        RowMeta billentryRowMeta = new RowMeta(new Field[] {new Field("id", DataType.LongType),
            new Field("matPK", DataType.LongType), new Field("orgId", DataType.LongType),
            new Field("lotnum", DataType.StringType),});
        DataSetBuilder billentryDsBuilder =
            Algo.create(this.getClass().getName()).createDataSetBuilder(billentryRowMeta);
        Object orgId = invRealBalance.getDynamicObject("org").getPkValue();
        Object matPK = invRealBalance.getDynamicObject("material").getPkValue();
        Object invRealBalanceId = invRealBalance.getPkValue();
        String lotnum = invRealBalance.getString("lotnum");
        billentryDsBuilder.append(new Object[] {invRealBalanceId, matPK, orgId, lotnum});
        DataSet billentryDataSet = billentryDsBuilder.build();

        // Lots are selected by number only; material and creating org are narrowed in the join
        // when the uniqueness setting requires it.
        DataSet lotMainFileDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_lot",
            "id as mainfileid," + "number as mflotnumber, material as mfmaterialid,createorg as mfinvorg",
            new QFilter("number", "=", lotnum).toArray(), "");
        DataSet billLotRelWithMatDataSet = null;
        try {
            // A left join keeps the record when no lot matches, leaving mainfileid null, which the
            // caller treats as "nothing to write".
            JoinDataSet tempDataSet = billentryDataSet.leftJoin(lotMainFileDataSet).on("lotnum", "mflotnumber");
            Integer unqCtrl = (Integer)DispatchServiceHelper.invokeBizService("mpscmm",
                "mscommon", "LotMainFileService", "getUnqctrl", new Object[0]);
            // Value 2 adds the material to the join key, 3 adds the org, and 4 adds both; any
            // other value joins on lot number alone.
            if (unqCtrl == 2 || unqCtrl == 4) {
                tempDataSet.on("matPK", "mfmaterialid");
            }
            if (unqCtrl == 3 || unqCtrl == 4) {
                tempDataSet.on("orgId", "mfinvorg");
            }
            billLotRelWithMatDataSet = tempDataSet
                .select(billentryDataSet.getRowMeta().getFieldNames(), lotMainFileDataSet.getRowMeta().getFieldNames())
                .finish();
            while (billLotRelWithMatDataSet.hasNext()) {
                Row row = billLotRelWithMatDataSet.next();
                Long realBalanceId = row.getLong("id");
                Long lotId = row.getLong("mainfileid");
                // With several lots joined to the one record, later rows overwrite earlier ones in
                // the map, so the last row read wins.
                realBalanceTolot.put(realBalanceId, lotId);
            }
        } finally {
            // All three DataSets are closed in finally, and the joined one only when it was
            // created.
            if (billLotRelWithMatDataSet != null) {
                billLotRelWithMatDataSet.close();
            }
            lotMainFileDataSet.close();
            billentryDataSet.close();
        }
        long realBalanceId = invRealBalance.getLong("id");
        return realBalanceTolot.get(realBalanceId);
    }

    /**
     * 设置单据上批号和批号辅助资料字段
     * 
     * @param currPcEntryRow 单据当前分录行
     * @param pcEntityCache 单据缓存对象
     * @param pcEntryKey 单据当前分录key
     * @param pcEntryFieldKey 单据当前分录字段key
     * @param lotMainFileId 批号id
     */
    private void setLotValue(DynamicObject currPcEntryRow, DynamicObject pcEntityCache, String pcEntryKey,
        String pcEntryFieldKey, Long lotMainFileId) {
        String pcEntityKey = this.getPcEntityKey();
        Set<DynamicObject> cfgDynamicObject =
            (Set<DynamicObject>)DispatchServiceHelper.invokeBizService("mpscmm", "mscommon",
                "LotMainFileService", "getLotMainFileBillConfigByBillAndLotNum",
                new Object[] {pcEntityKey, pcEntryKey, pcEntityCache, pcEntryFieldKey});
        // With no lot configuration for this bill, entry and field, the row is left unchanged.
        if (cfgDynamicObject == null || cfgDynamicObject.size() == 0) {
            return;
        }
        List<DynamicObject> listCfgDynamicObject = new ArrayList<>(cfgDynamicObject);
        // Only the first config in the set's iteration order is used, and only the last segment of
        // its "lotidfield" path.
        String entryLotKey = listCfgDynamicObject.get(0).getString("lotidfield");
        if (entryLotKey.indexOf('.') != -1) {
            String[] keys = entryLotKey.split("\\.");
            entryLotKey = keys[keys.length - 1];
        }
        // Writing the "_id" form sets the basedata reference by primary key without loading the
        // lot object.
        currPcEntryRow.set(entryLotKey + "_id", lotMainFileId);
    }

    /**
     * 设置外部单据的行类型值 默认010
     *
     * @param currPcEntryRow 当前分录行
     */
    protected final void setLineType(DynamicObject currPcEntryRow) {
        // Entries without a line-type property are skipped, so bills without it are unaffected.
        DynamicProperty lineTypeProp = currPcEntryRow.getDynamicObjectType().getProperty("linetype");
        if (lineTypeProp == null) { // 如果单据不包含行类型，则不处理
            return;
        }
        QFilter filter = new QFilter("number", "=", "010");
        // The line type is looked up by number through the cache; if none is found, null is
        // written.
        DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache("bd_linetype", filter.toArray());
        currPcEntryRow.set("linetype", lineType);
        return;
    }

    /**
     * 是否匹配所有字段
     *
     * @param currPcEntryRow 当前分录行
     * @param invRealBalance 被选中的即时库存数据对象
     * @param invQueryFieldMappingRelations 库存查询条件和库存查询结果字段的映射关系集合
     * @return boolean
     */
    protected final boolean isMatchAll(final DynamicObject currPcEntryRow, final DynamicObject invRealBalance,
        final List<InvQueryFieldMappingRelation> invQueryFieldMappingRelations) {
        for (InvQueryFieldMappingRelation fieldMappingRelation : invQueryFieldMappingRelations) {
            Boolean isMatch = fieldMappingRelation.getMatch();
            // Only match-flagged relations take part; fields missing from the row's type are
            // skipped and count as matching.
            if (!isMatch) {
                continue;
            }
            String pcFieldKey = fieldMappingRelation.getPcFieldKey();
            String realBalFieldKey = fieldMappingRelation.getRealBalFieldKey();
            String setValueFieldKey = this.getPcFieldKeyOfSettingValue(pcFieldKey);
            DynamicProperty property = currPcEntryRow.getDynamicObjectType().getProperty(setValueFieldKey);
            if (property == null) {
                continue;
            }
            Object entryFieldValue = currPcEntryRow.get(setValueFieldKey);
            Object realBalFieldValue = invRealBalance.get(realBalFieldKey);
            // An empty material on the row ends the check at once as a match, so any match
            // relations after it are not evaluated.
            if (pcFieldKey != null && "material".equals(realBalFieldKey) && entryFieldValue == null) {
                return true;
            }
            boolean isEmptyBillFieldValue = entryFieldValue == null || "".equals(entryFieldValue);
            boolean isEmptyRealBalFieldValue = realBalFieldValue == null || "".equals(realBalFieldValue);
            boolean match;
            // An empty bill value accepts any stock value, but a filled bill value with an empty
            // stock value is a mismatch; e.g. warehouse set on the row and blank on the record
            // returns false.
            if (isEmptyBillFieldValue) {
                match = true;
            } else if (isEmptyRealBalFieldValue) {
                return false;
            } else {
                match = this.isMatchNotNull(entryFieldValue, realBalFieldValue);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当字段值不为空 验证是否匹配
     * 
     * @param entryFieldValue 单据分录字段值
     * @param realBalFieldValue 库存字段值
     * @return boolean true：匹配 false：不匹配
     */
    private boolean isMatchNotNull(Object entryFieldValue, Object realBalFieldValue) {
        // Referenced objects match by primary key, using the master object when the row's type has
        // a basedata "masterid"; the stock value must then itself be a DynamicObject.
        if (entryFieldValue instanceof DynamicObject) {
            IDataEntityProperty masterIdProp =
                ((RefEntityType)((DynamicObject)entryFieldValue).getDynamicObjectType()).findProperty("masterid");
            if (masterIdProp instanceof BasedataProp) {
                entryFieldValue = ((DynamicObject)entryFieldValue).get("masterid");
            }
            if (((DynamicObject)entryFieldValue).getPkValue().equals(((DynamicObject)realBalFieldValue).getPkValue())) {
                return true;
            }
            return false;
        }
        // Arrays match element by element, with nested arrays compared deeply, so order matters.
        if (entryFieldValue instanceof Object[]) {
            Object[] entryFieldValueArr = (Object[])entryFieldValue;
            Object[] realBalFieldValueArr = (Object[])realBalFieldValue;
            if (Arrays.deepEquals(entryFieldValueArr, realBalFieldValueArr)) {
                return true;
            }
            return false;
        }
        return entryFieldValue.equals(realBalFieldValue);
    }

    /**
     * 通过库存组织和物料信息获取其相应的物料库存视图信息
     *
     * @param material 即时时库存上的物料信息
     * @param orgId 即时库存上的库存组织ID
     * @param orgNumber 即时库存上的库存组织编码
     * @param pcFieldKey 外部单据字段key
     * @param pcEntity 外部单据
     * @return 物料库存视图信息
     */
    protected final DynamicObject getMaterialInvInfo(DynamicObject material, Long orgId, String orgNumber, String pcFieldKey,
        DynamicObject pcEntity) {
        Long materialId = material.getLong("id");
        String materialNumber = material.getString("number");
        // Inventory info is limited to what the org may use, then to the record's material via its
        // master id.
        QFilter baseDataFilter =
            BaseDataServiceHelper.getBaseDataFilter("bd_materialinventoryinfo", orgId);
        QFilter masterFilter = new QFilter("masterid", "=", materialId);
        baseDataFilter.and(masterFilter);
        MainEntityType pcMainEntityType =
            (MainEntityType)pcEntity.getDynamicObjectType();
        // pcFieldKey must name a basedata property findable from the bill's main type; its complex
        // type decides the shape of the loaded objects.
        BasedataProp basedataProp = (BasedataProp)pcMainEntityType.findProperty(pcFieldKey);
        Map<Object, DynamicObject> invMaterial = BusinessDataServiceHelper.loadFromCache(
            (DynamicObjectType)basedataProp.getComplexType(pcEntity), baseDataFilter.toArray());
        // No inventory info for that material and org stops the whole fill with KDBizException,
        // naming both numbers.
        if (invMaterial == null || invMaterial.size() == 0) { 
            String errMsg = String.format(
                ResManager.loadKDString("通过编码为【%1$s】的物料和编码为【%2$s】的库存组织匹配到的库存信息为空，请检查。",
                    "MobBizBillTplCachePlugin_getMaterialInvInfo_0", "scmc-mobim-form", new Object[0]),
                materialNumber, orgNumber);
            throw new KDBizException(errMsg);
        }
        // With several matches, the first value in the returned map's iteration order is used.
        List<DynamicObject> invMaterials = new ArrayList<>(invMaterial.values());
        return invMaterials.get(0);
    }
}
