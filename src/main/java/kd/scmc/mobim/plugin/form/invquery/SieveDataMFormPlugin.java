/*
 * Runs the filter form of the mobile inventory query report: the user edits filter conditions, can
 * save them as a named scheme of their own, and the chosen filter is sent back to the parent page.
 * The opening check passes the report form id to the permission helper, and afterCreateNewData
 * reads the opType custom parameter ("firstquery", "add" or "update") to fill defaults or restore
 * a saved scheme, then sets which controls are enabled and visible. initData stores opType and, on
 * update, sieveid in the page cache, and the save, delete and query handlers read them back from
 * there, so initData must run before any operation. Property changes clear dependent fields, and a
 * save is rejected when the name is blank or already used by the same user.
 */
package kd.scmc.mobim.plugin.form.invquery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.mobim.business.helper.BeforeSelectF7Helper;
import kd.scmc.mobim.business.helper.DefaultValueSetHelper;
import kd.scmc.mobim.business.helper.PermissionHelper;
import kd.scmc.mobim.business.helper.PropChangedHelper;
import kd.scmc.mobim.business.helper.SieveFilterHelper;
import kd.scmc.mobim.business.helper.SieveOpHelper;
import kd.scmc.mobim.common.design.strategy.IDataTypeStrategy;
import kd.scmc.mobim.common.enums.DataTypeHandle;
import kd.scmc.mobim.common.utils.FormUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc 库存查询报表--筛选--数据过滤--表单插件
 *
 */
public class SieveDataMFormPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(AbstractMobFormPlugin.class);

    /*
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registers this plugin as the F7 listener for these four fields only, so beforeF7Select
        // receives just these keys and any other F7 field opens without extra filtering.
        FormUtils.addF7Listener(this, "org", "accountowner", "warehouse", "location");
    }

    /**
     * 打开表单
     *
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // Checks permission with the inventory report's form id "im_invaccreport" rather than this
        // form's own id, so opening this filter depends on the rights checked for that report.
        handlePreOpenForm(e, "im_invaccreport");
    }

    /**
     * 打开表单处理
     *
     * @param e
     * @param formid:
     *            表单id
     */
    private void handlePreOpenForm(PreOpenFormEventArgs e, String formid) {
        // The cast expects the form to be opened as a mobile form; any other kind of show
        // parameter would throw a ClassCastException here.
        MobileFormShowParameter showParameter = (MobileFormShowParameter) e.getSource();
        PermissionHelper.doBillPermission(showParameter, formid);
    }

    /**
     * 新增完数据后
     *
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        initData();
    }

    /**
     * 初始化表单数据
     *
     */
    private void initData() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        // opType decides the whole setup; if it is none of "firstquery", "add" or "update", no
        // data is filled and setControlVisible leaves the three button panels as designed.
        String opType = (String) showParameter.getCustomParam("opType");
        IPageCache pageCache = this.getPageCache();

        // A first query and a new scheme both start from default organization, inventory status
        // and inventory type instead of saved values.
        if ("firstquery".equals(opType) || "add".equals(opType)) {
            // 初始化默认数据
            initDefaultData(model);
        } else if ("update".equals(opType)) {// 方案修改
            // 设置值到单据
            Long sieveId = (Long) showParameter.getCustomParam("sieveid");
            String sieveName = (String) showParameter.getCustomParam("schemename");
            model.setValue("schemename", sieveName);

            Map<String, Object> customParams = showParameter.getCustomParams();
            // Saved field values arrive as custom parameters whose key is the field key and whose
            // value is a map with "datatype" and "value" entries; plain parameters such as opType
            // and schemename are skipped by the instanceof check.
            for (Map.Entry<String, Object> cusParam : customParams.entrySet()) {
                Object params = cusParam.getValue();

                // 只有Map类型的数据才进行转换
                if (!(params instanceof Map)) {
                    continue;
                }

                // 数据类型处理
                String fieldKey = cusParam.getKey();
                Map<String, String> paramMap = (Map<String, String>) params;
                String dataType = paramMap.get("datatype");
                String fieldValue = paramMap.get("value");

                // An empty stored value is skipped, so the field keeps its blank value from the
                // new data.
                if (StringUtils.isEmpty(fieldValue)) {
                    continue;
                }

                // 数据类型处理
                for (DataTypeHandle dateTypeHandle : DataTypeHandle.values()) {
                    IDataTypeStrategy strategy = dateTypeHandle.getDataTypeStrategy(dataType);

                    if (strategy != null) {
                        strategy.setValue(model, fieldKey, fieldValue);
                    }
                }
            }

            // Stored as text in the page cache because the cache keeps strings; readers convert it
            // back with Long.valueOf or Long.parseLong.
            pageCache.put("sieveid", String.valueOf(sieveId));
        }

        // 设置可编辑
        setEnableUI(model, view, opType);
        // 设置可见
        setVisibleUI(model, view, opType);

        // Cached because custom parameters are read only here, while doSaveOp and doQueryOp need
        // the mode later.
        pageCache.put("opType", opType);
    }

    /**
     * 初始化默认数据
     *
     */
    private void initDefaultData(IDataModel model) {
        // The default organization is set through the view instead of the model.
        DefaultValueSetHelper.setDefaultPermissionOrg(this.getView(), "org");
        DefaultValueSetHelper.setDefaultInvStatus(model, "invstatus");
        DefaultValueSetHelper.setDefaultInvType(model, "invtype");
    }

    /**
     * 设置可编辑UI
     *
     */
    private void setEnableUI(IDataModel model, IFormView view, String opType) {
        // 货主
        setOwnerEnable(model, view);
        // 保管者
        setKeeperEnable(model, view);
    }

    /**
     * 保管者可编辑设置
     *
     */
    private void setKeeperEnable(IDataModel model, IFormView view) {
        // All three keeper fields are enabled or disabled together; the visibility step then
        // decides which single one the user actually sees.
        String keeperType = (String) model.getValue("keepertype");

        if (StringUtils.isEmpty(keeperType)) {
            view.setEnable(Boolean.FALSE, new String[] { "invorgkeeper", "supplierkeeper", "customerkeeper" });
        } else {
            view.setEnable(Boolean.TRUE, new String[] { "invorgkeeper", "supplierkeeper", "customerkeeper" });
        }
    }

    /**
     * 货主可编辑设置
     *
     */
    private void setOwnerEnable(IDataModel model, IFormView view) {
        String ownerType = (String) model.getValue("ownertype");

        if (StringUtils.isEmpty(ownerType)) {
            // With no owner type chosen, the owner fields are locked, so an owner can only be
            // picked after choosing its type.
            view.setEnable(Boolean.FALSE, new String[] { "accountowner", "supplierowner", "customerowner" });
        } else {
            view.setEnable(Boolean.TRUE, new String[] { "accountowner", "supplierowner", "customerowner" });
        }
    }

    /**
     * 设置可见UI
     *
     */
    private void setVisibleUI(IDataModel model, IFormView view, String opType) {
        // Read from the model after any restore, so these types match the loaded scheme and not
        // only the defaults.
        String ownerType = (String) model.getValue("ownertype");
        String keeperType = (String) model.getValue("keepertype");

        // 货主
        setOwnerVisible(model, view, ownerType);
        // 保管者
        setKeeperVisible(model, view, keeperType);

        // 控件可见性
        setControlVisible(view, opType);
    }

    /**
     * 控件可见性
     *
     */
    private void setControlVisible(IFormView view, String opType) {
        // Exactly one button panel is shown per mode: "firstquery" shows saveandqueryflex, "add"
        // shows saveflex and "update" shows editflex.
        if ("firstquery".equals(opType)) {
            view.setVisible(Boolean.FALSE, new String[] { "saveflex" });
            view.setVisible(Boolean.FALSE, new String[] { "editflex" });
            view.setVisible(Boolean.TRUE, new String[] { "saveandqueryflex" });
        } else if ("add".equals(opType)) {
            view.setVisible(Boolean.TRUE, new String[] { "saveflex" });
            view.setVisible(Boolean.FALSE, new String[] { "editflex" });
            view.setVisible(Boolean.FALSE, new String[] { "saveandqueryflex" });
        } else if ("update".equals(opType)) {
            view.setVisible(Boolean.FALSE, new String[] { "saveflex" });
            view.setVisible(Boolean.TRUE, new String[] { "editflex" });
            view.setVisible(Boolean.FALSE, new String[] { "saveandqueryflex" });
        }
    }

    /**
     * 货主可见设置
     *
     */
    private void setOwnerVisible(IDataModel model, IFormView view, String ownerType) {
        // 货主类型为空值时, 组织货主可见
        if (StringUtils.isEmpty(ownerType)) {
            // For an empty type the organization owner stays visible but, through setOwnerEnable,
            // disabled; a type value other than the three listed changes no visibility.
            view.setVisible(Boolean.TRUE, new String[] { "accountowner" });
            view.setVisible(Boolean.FALSE, new String[] { "supplierowner", "customerowner" });

            return;
        }

        // 货主类型为组织时
        if ("bos_org".equals(ownerType)) {
            view.setVisible(Boolean.TRUE, new String[] { "accountowner" });
            view.setVisible(Boolean.FALSE, new String[] { "supplierowner", "customerowner" });
        } else if ("bd_supplier".equals(ownerType)) {
            view.setVisible(Boolean.TRUE, new String[] { "supplierowner" });
            view.setVisible(Boolean.FALSE, new String[] { "accountowner", "customerowner" });
        } else if ("bd_customer".equals(ownerType)) {
            view.setVisible(Boolean.TRUE, new String[] { "customerowner" });
            view.setVisible(Boolean.FALSE, new String[] { "accountowner", "supplierowner" });
        }
    }

    /**
     * 保管者可见设置
     *
     */
    private void setKeeperVisible(IDataModel model, IFormView view, String keeperType) {
        // 保管者类型为空值时, 组织保管者可见
        if (StringUtils.isEmpty(keeperType)) {
            // Mirrors the owner logic: an empty keeper type keeps the organization keeper visible,
            // and an unknown type value leaves visibility unchanged.
            view.setVisible(Boolean.TRUE, new String[] { "invorgkeeper" });
            view.setVisible(Boolean.FALSE, new String[] { "supplierkeeper", "customerkeeper" });

            return;
        }

        // 保管者类型为组织时
        if ("bos_org".equals(keeperType)) {
            view.setVisible(Boolean.TRUE, new String[] { "invorgkeeper" });
            view.setVisible(Boolean.FALSE, new String[] { "supplierkeeper", "customerkeeper" });
        } else if ("bd_supplier".equals(keeperType)) {
            view.setVisible(Boolean.TRUE, new String[] { "supplierkeeper" });
            view.setVisible(Boolean.FALSE, new String[] { "invorgkeeper", "customerkeeper" });
        } else if ("bd_customer".equals(keeperType)) {
            view.setVisible(Boolean.TRUE, new String[] { "customerkeeper" });
            view.setVisible(Boolean.FALSE, new String[] { "invorgkeeper", "supplierkeeper" });
        }
    }

    /**
     * 设置为空值
     *
     */
    private void setNullValue(IDataModel model, String fieldKey) {
        // Called after every property change, so switching the owner or keeper type always clears
        // all three matching fields, dropping a value picked under the old type.
        if ("ownertype".equals(fieldKey)) {
            // 空值
            model.setValue("accountowner", null);
            model.setValue("supplierowner", null);
            model.setValue("customerowner", null);
        } else if ("keepertype".equals(fieldKey)) {
            // 空值
            model.setValue("invorgkeeper", null);
            model.setValue("supplierkeeper", null);
            model.setValue("customerkeeper", null);
        }
    }

    /**
     * F7选择前事件
     *
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The property name picks which helper narrows the list; "accountowner", "warehouse" and
        // "location" are all filtered using the "org" field value.
        String key = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        IFormView view = this.getView();

        switch (key) {
            case "org":
                BeforeSelectF7Helper.beforeF7SelectOrg(showParameter, view);
                break;
            case "accountowner":
                BeforeSelectF7Helper.beforeF7AccountOwner(showParameter, "org", true, view);
                break;
            case "warehouse":
                BeforeSelectF7Helper.beforeF7Warehouse(showParameter, "org", true, view);
                break;
            case "location":
                BeforeSelectF7Helper.beforeF7Location(showParameter, "org", true, view);
                break;
        }
    }

    /**
     * 字段属性变更
     *
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String proKey = e.getProperty().getName();
        // Only the first change entry is read, which fits these single-value header fields.
        ChangeData changeSet = e.getChangeSet()[0];
        Object newValue = changeSet.getNewValue();
        Object oldValue = changeSet.getOldValue();

        switch (proKey) {
            case "org":// 库存组织变更
                invOrgChanged(newValue, oldValue);
                break;
            case "warehouse":// 仓库变更
                warehouseChanged(newValue, oldValue);
                break;
            case "ownertype":// 货主类型
                ownerTypeChanged(model, view, proKey);
                break;
            case "keepertype": // 保管者类型
                keeperTypeChanged(model, view, proKey);
                break;
        }

        // 设置为空值
        setNullValue(model, proKey);
    }

    /**
     * 保管者类型变更
     *
     */
    private void keeperTypeChanged(IDataModel model, IFormView view, String proKey) {
        String keeperType = (String) model.getValue(proKey);

        // 可编辑设置
        setKeeperEnable(model, view);
        // 可见性设置
        setKeeperVisible(model, view, keeperType);
    }

    /**
     * 货主类型变更
     *
     */
    private void ownerTypeChanged(IDataModel model, IFormView view, String proKey) {
        String ownerType = (String) model.getValue(proKey);

        // 可编辑设置
        setOwnerEnable(model, view);
        // 可见性设置
        setOwnerVisible(model, view, ownerType);
    }

    /**
     * 仓库变更
     *
     */
    private void warehouseChanged(Object newValue, Object oldValue) {
        // When the helper reports no real change, the chosen location is kept.
        boolean isChanged = PropChangedHelper.isItemF7Changed(newValue, oldValue);

        if (!isChanged) {
            return;
        }

        // 设置仓位值
        DataChangeHelper.setValue(this.getModel(), "location", null, false);
    }

    /**
     * 库存组织变更
     *
     */
    private void invOrgChanged(Object newValue, Object oldValue) {
        boolean isChanged = PropChangedHelper.isItemF7Changed(newValue, oldValue);

        if (!isChanged) {
            return;
        }

        // 设置仓库的值
        DataChangeHelper.setValue(this.getModel(), "warehouse", null, false);
    }

    /**
     * 单据操作前事件
     *
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);

        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // Only the "save" operation is checked here; every other operation goes ahead without
        // validation.
        String operateKey = FormUtils.getOpKey(e);

        switch (operateKey) {
            case "save":// 保存
                checkSchemeData(view, model, e);
                break;
        }
    }

    /**
     * 检查方案数据
     *
     */
    private void checkSchemeData(IFormView view, IDataModel model, BeforeDoOperationEventArgs e) {
        String schemeName = (String) model.getValue("schemename");

        // isBlank also rejects a name made only of whitespace; the save is cancelled and a tip is
        // shown.
        if (StringUtils.isBlank(schemeName)) {
            view.showTipNotification(ResManager.loadKDString("请输入方案名称。", "SieveDataMFormPlugin_2", "scmc-mobim-form"));
            e.setCancel(true);

            return;
        }

        Long currUserId = UserServiceHelper.getCurrentUserId();
        // Names only have to be unique among the current user's own schemes, so two users can each
        // use the same name.
        QFilter qFilter = new QFilter("creator", "=", currUserId);
        qFilter.and("name", "=", schemeName);
        String sieveId = this.getPageCache().get("sieveid");

        // In update mode the scheme's own record is excluded, so saving it again under its
        // unchanged name passes; in add or firstquery mode no sieveid is cached and no record is
        // excluded.
        if (sieveId != null) {
            qFilter.and("id", "!=", Long.parseLong(sieveId));
        }

        // The same "mobim_sieveschemestore" entity is later updated by addSieveScheme and
        // updSieveScheme.
        boolean isExists = QueryServiceHelper.exists("mobim_sieveschemestore", qFilter.toArray());

        if (isExists) {
            view.showTipNotification(ResManager.loadKDString("方案名称重复，请重新输入。", "SieveDataMFormPlugin_3", "scmc-mobim-form"));
            e.setCancel(true);

            return;
        }
    }

    /**
     * 单据操作后事件
     *
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        OperationResult operationResult = e.getOperationResult();
        String operateKey = e.getOperateKey();
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        switch (operateKey) {
            case "save":
                // Save only persists the scheme after a successful operation result, while delete
                // and query run whatever the result.
                if (operationResult != null && operationResult.isSuccess()) {
                    // 保存操作
                    doSaveOp(view, model);
                }
                break;
            case "delete":
                // 删除方案
                doDeleteScheme(view);
                break;
            case "query":
                // 查询操作
                doQueryOp(view, model);
                break;
        }
    }

    /**
     * 删除方案
     *
     */
    private void doDeleteScheme(IFormView view) {
        IPageCache pageCache = this.getPageCache();
        String sieveId = pageCache.get("sieveid");

        // With no cached scheme id, as in add or firstquery mode, nothing is deleted and the form
        // stays open.
        if (StringUtils.isEmpty(sieveId)) {
            return;
        }

        SieveOpHelper.deleteScheme(Long.valueOf(sieveId));

        Map<String, String> filterMap = new HashMap<>(16);
        // After a delete the parent only receives opType "delete", without any filter values.
        filterMap.put("opType", "delete");

        view.returnDataToParent(filterMap);
        view.close();
    }

    /**
     * 保存操作
     *
     */
    private void doSaveOp(IFormView view, IDataModel model) {
        IPageCache pageCache = this.getPageCache();
        // The mode comes from the cache written in initData, not from the show parameter.
        String opType = pageCache.get("opType");
        Long currUserId = UserServiceHelper.getCurrentUserId();
        QFilter isSelectFilter = new QFilter("creator", "=", currUserId);

        if ("update".equals(opType)) {// 修改操作
            updSieveScheme(view, model, pageCache, opType, isSelectFilter);
        } else if ("add".equals(opType)) {// 新增操作
            addSieveScheme(view, model, opType, isSelectFilter);
        } else if ("firstquery".equals(opType)) {// 首次查询
            // First query saves the scheme and returns it without clearing the selected flag of
            // another scheme, unlike addSieveScheme.
            SieveOpHelper.saveFilterScheme(model, this.getPageCache());
            returnDataToParent(view, model, opType, Boolean.TRUE);
        }

        // The form closes after every save, including when the cached opType matches none of the
        // branches.
        view.close();
    }

    /**
     * 新增筛选方案
     *
     */
    private void addSieveScheme(IFormView view, IDataModel model, String opType, QFilter isSelectFilter) {
        // Adds to the caller's creator filter so it finds the current user's selected scheme;
        // loadSingle returns one record or null.
        isSelectFilter.and("isselected", "=", Boolean.TRUE);

        DynamicObject sieveScheme = BusinessDataServiceHelper.loadSingle("mobim_sieveschemestore", "id,isselected",
                isSelectFilter.toArray());

        if (sieveScheme != null) {
            // The old selection is cleared before the new scheme is saved.
            sieveScheme.set("isselected", Boolean.FALSE);

            // 更新原有数据
            SieveOpHelper.updSchemeData(Collections.singletonList(sieveScheme));
        }

        // 保存数据
        SieveOpHelper.saveFilterScheme(model, this.getPageCache());

        // 返回数据
        returnDataToParent(view, model, opType, Boolean.TRUE);
    }

    /**
     * 更新筛选方案
     *
     */
    private void updSieveScheme(IFormView view, IDataModel model, IPageCache pageCache, String opType,
            QFilter isSelectFilter) {
        // Holds at most two records: the previously selected scheme and the edited one.
        List<DynamicObject> updSieveSchemes = new ArrayList<>(10);
        String sieveId = pageCache.get("sieveid");
        Long id = Long.valueOf(sieveId);
        // The record for the cached id, obtained from the helper together with the model.
        DynamicObject sieveScheme = SieveOpHelper.getUpdSchemeDyObj(model, id);
        boolean isSelected = sieveScheme.getBoolean("isselected");

        // If the edited scheme is already selected, only it is updated; otherwise the flag moves,
        // e.g. the user's selected scheme A is set false and edited scheme B set true in one
        // update call.
        if (!isSelected) {
            // 原有选中方案
            isSelectFilter.and("isselected", "=", Boolean.TRUE);

            DynamicObject isSelSieveScheme = BusinessDataServiceHelper.loadSingle("mobim_sieveschemestore",
                    SieveOpHelper.getAllFields(), isSelectFilter.toArray());

            if (isSelSieveScheme != null) {
                isSelSieveScheme.set("isselected", Boolean.FALSE);
                updSieveSchemes.add(isSelSieveScheme);
            }

            sieveScheme.set("isselected", Boolean.TRUE);
        }

        updSieveSchemes.add(sieveScheme);

        int updSize = updSieveSchemes.size();
        // Both records go to the helper in a single call, with the old selection first.
        SieveOpHelper.updSchemeData(updSieveSchemes.toArray(new DynamicObject[updSize]));

        // 返回数据
        returnDataToParent(view, model, opType, Boolean.TRUE);
    }

    /**
     * 查询操作
     *
     */
    private void doQueryOp(IFormView view, IDataModel model) {
        String opType = this.getPageCache().get("opType");

        // Query sends the filter back with hasscheme "false" and stores nothing.
        returnDataToParent(view, model, opType, Boolean.FALSE);
        view.close();
    }

    /**
     * 返回数据给父页面
     *
     * @param view
     * @param model
     * @param hasScheme:
     *            是否有方案
     */
    private void returnDataToParent(IFormView view, IDataModel model, String opType, Boolean hasScheme) {
        Map<String, String> filterMap = new HashMap<>(16);
        // The helper turns the model into one filter string; lot number, quantity and date ranges
        // are sent as separate entries below.
        String qFilter = SieveFilterHelper.buildQFilter(model);

        filterMap.put("sieveFilter", qFilter);
        filterMap.put("hasscheme", hasScheme.toString());
        filterMap.put("opType", opType);
        // Put even when empty, so the key is present with a null value, which HashMap accepts.
        filterMap.put("lotnumber", (String) model.getValue("lotnumber"));

        // Each range bound is added only when set, so the parent finds the key missing rather than
        // null; values are sent as their toString text.
        if (model.getValue("baseqtyfrom") != null) {
            filterMap.put("baseqtyfrom", model.getValue("baseqtyfrom").toString());
        }

        if (model.getValue("baseqtyto") != null) {
            filterMap.put("baseqtyto", model.getValue("baseqtyto").toString());
        }

        if (model.getValue("prodatefrom") != null) {
            filterMap.put("prodatefrom", model.getValue("prodatefrom").toString());
        }

        if (model.getValue("prodateto") != null) {
            filterMap.put("prodateto", model.getValue("prodateto").toString());
        }

        if (model.getValue("expirydatefrom") != null) {
            filterMap.put("expirydatefrom", model.getValue("expirydatefrom").toString());
        }

        if (model.getValue("expirydateto") != null) {
            filterMap.put("expirydateto", model.getValue("expirydateto").toString());
        }

        // The parent receives the map through its close callback; doSaveOp and doQueryOp close the
        // view after this call.
        view.returnDataToParent(filterMap);
    }
}
