/*
 * Drives a mobile filter form for an inventory bill age report. When the form is created it loads
 * a saved scheme, then lets the user edit the organization, the material group standard, the
 * analysis mode, the end date and the age-group rows. The user can then save the filters as a
 * named scheme or run the query, which records a recent scheme and opens the report. The page
 * cache holds the current scheme id and name, which initScheme, saveScheme, schemeOp, saveOp and
 * queryOp all share. Age-group rows are relabelled as cumulative day ranges whenever interval days
 * change or a row is deleted.
 */
package kd.scmc.mobim.report.invbillage;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.im.business.helper.NewInvOrgHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.msmob.business.helper.SchemeOpHelper;
import kd.scmc.msmob.common.enums.SchemeEnum;
import kd.scmc.msmob.common.utils.DateUtils;
import kd.scmc.msmob.common.utils.PropertyValueUtils;
import kd.scmc.msmob.report.filter.MobReportFilterTplPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * Form plugin that also serves as the F7 listener for the organization and material group standard
 * fields. Clicks route to row edits and scheme actions, and the save dialog's result comes back
 * through closedCallBack under the SAVE_SCHEME action id.
 */
public class InvBillAgeReportFilterPlugin extends MobReportFilterTplPlugin implements BeforeF7SelectListener {
    /**
     * 截止日期库存
     */
    private static final String ANALYSIS_BY_END_DATE = "1";

    /**
     * 加标签
     */
    private static final String ADD_LABEL = "addlabel";

    /**
     * 加矢量
     */
    private static final String ADD_VECTOR = "addvector";

    /**
     * 减矢量
     */
    private static final String DEL_VECTOR = "delvector";

    /**
    * 方案
    */
    private static final String SCHEME_BTN = "schemebtn";

    /**
     * 保存
     */
    private static final String SAVE_BTN = "savebtn";

    /**
     * 查询
     */
    private static final String QUERY_BTN = "querybtn";

    /**
     * 账龄分组分录属性标识
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * 方案ID
     */
    private static final String SCHEME_ID = "schemeId";

    /**
     * 表单标识
     */
    private static final String FORM_KEY = "formKey";

    /**
     * 保存方案操作标识
     */
    private static final String SAVE_SCHEME = "savescheme";

    /**
     * 新方案名称关键字
     */
    private static final String NAME = "name";

    /**
     * 方案类型关键字
     */
    private static final String SCHEME_TYPE = "schemetype";


    /**
     * Wires every clickable control key handled in click and registers this plugin as the F7
     * listener for the two base-data fields handled in beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 注册点击事件监听器
        addClickListeners(ADD_LABEL, ADD_VECTOR, DEL_VECTOR, SCHEME_BTN, SAVE_BTN, QUERY_BTN);

        // 基础资料F7事件监听器
        FormUtils.addF7Listener(this, "orghead", "materialgroupstandard");
    }

    @Override
    public void initialize() {
        super.initialize();

        OrgEdit orgF7 = (OrgEdit) this.getControl("orghead");
        // 库存组织职能
        orgF7.setOrgFunc("15");
    }

    /**
     * initScheme must run before setVisible, because setVisible reads the ageanalysis value that
     * initScheme copies into the model.
     */
    public void afterCreateNewData(EventObject e) {
        this.initScheme();
        this.setVisible();
    }

    /**
     * Requires a schemeId custom parameter that parses as a long; a missing or non-numeric value
     * makes Long.valueOf throw before anything is loaded.
     */
    private void initScheme() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object schemeId = formShowParameter.getCustomParam(SCHEME_ID);
        DynamicObject schemeDyn = SchemeOpHelper.getSingleScheme(Long.valueOf(String.valueOf(schemeId)));
        // Caching the id and name lets schemeOp pass the current scheme to the list, saveOp
        // prefill the name, and queryOp validate with it.
        this.getPageCache().put(SCHEME_ID, String.valueOf(schemeId));
        this.getPageCache().put(NAME, schemeDyn.getString("schemename"));

        // content_tag holds the serialized filter object; when it is empty, a blank object is used
        // and the form fields get null values.
        String scheme = schemeDyn.getString("content_tag");
        DynamicObject filterDyn;
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        if (StringUtils.isNotEmpty(scheme)) {
            // Deserialization yields an array, and only its first element is used as the filter.
            Object[] filterDyns = DynamicObjectSerializeUtil.deserialize(scheme, dataEntityType);
            filterDyn = ((DynamicObject)filterDyns[0]);
        } else {
            // 新建空的对象
            filterDyn = new DynamicObject(dataEntityType);
        }

        // 初始化界面
        IDataModel model = this.getModel();
        // Base-data fields are set by primary key, so the model resolves the full organization and
        // group standard records itself.
        DynamicObject orgDyn = filterDyn.getDynamicObject("orghead");
        if (orgDyn != null) {
            model.setValue("orghead", orgDyn.getPkValue());
        }
        DynamicObject group = filterDyn.getDynamicObject("materialgroupstandard");
        if (group != null) {
            model.setValue("materialgroupstandard", group.getPkValue());
        }
        model.setValue("enddate", filterDyn.getDate("enddate"));
        model.setValue("ageanalysis", filterDyn.get("ageanalysis"));
        DynamicObjectCollection entry = filterDyn.getDynamicObjectCollection(ENTRY_ENTITY);
        // Only size - 1 rows are created because the loop below writes from index 0, which relies
        // on the entry already holding one row; for example, 3 saved groups create 2 rows and fill
        // indexes 0 to 2. With an empty saved entry nothing is created or written.
        int size = entry.size();
        if (size > 1) {
            model.batchCreateNewEntryRow(ENTRY_ENTITY, size - 1);
        }
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject dyn = entry.get(i);
            model.setValue("intervaldays", dyn.get("intervaldays"), i);
            model.setValue("invagegroup", dyn.get("invagegroup"), i);
            model.setValue("groupname", dyn.get("groupname"), i);
        }

        // 默认第一条账龄分组记录不允许删除
        CardEntry cardEntry = getControl(ENTRY_ENTITY);
        // delRow separately rejects row 0, so the first row stays even if this control state is
        // bypassed.
        cardEntry.setChildEnable(false, 0, DEL_VECTOR);
    }

    private void setVisible() {
        // 根据库龄分析对象的值来控制截止日期的显隐
        Object value = this.getModel().getValue("ageanalysis");
        // The end date is hidden first and shown only when the analysis value is
        // ANALYSIS_BY_END_DATE.
        this.getView().setVisible(Boolean.FALSE, "enddate");
        if (ANALYSIS_BY_END_DATE.equals(value)) {
            this.getView().setVisible(Boolean.TRUE, "enddate");
        }
    }

    /**
     * Dispatches by property name; only the two fields registered in registerListener get extra
     * handling.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "orghead":
                beforeF7SelectOrg(e);
                break;
            case "materialgroupstandard":
                beforeMaterialGroupStandard(e);
                break;
            default:
                break;
        }
    }

    /**
     * Restricts selectable group standards to those the bd service returns for the chosen
     * organization, by adding an id-in filter to the F7 query. The organization must be chosen
     * first, otherwise a business exception stops the F7 from opening.
     */
    private void beforeMaterialGroupStandard(BeforeF7SelectEvent e) {
        Object org = this.getModel().getValue("orghead");
        if (org == null) {
            throw new KDBizException(ResManager.loadKDString("库存组织不能为空。", "InvBillAgeReportFilterPlugin_3", "scmc-mobim-form", new Object[0]));
        }
        // The organization value in the model is a DynamicObject, so its primary key is passed to
        // the service along with the material entity key.
        Set<Long> ids = (Set<Long>) DispatchServiceHelper.invokeBizService("bd", "bd",
                "IMasterDataStandardService", "getGroupStandard",
                new Object[]{"bd_material", ((DynamicObject) org).getPkValue(), Boolean.TRUE});
        List<QFilter> customFilters = e.getCustomQFilters();
        customFilters.add(new QFilter("id", "in", ids));
    }

    /**
     * Checks, in order, that the user has any permitted organization and then any permitted
     * organization that is also started; each case throws its own error. The started ids are
     * handed to the F7 form as its "range" parameter so only those organizations can be picked.
     */
    public static void beforeF7SelectOrg(BeforeF7SelectEvent e) {
        //获取有权限的组织
        List<Map<String, String>> permissionOrg = NewInvOrgHelper.getPermissionOrgs("im_invagereport");
        if (permissionOrg == null || permissionOrg.isEmpty()) {
            throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_USE_INVORG()));
        }
        //获取有权限且已启用的库存组织
        Object[] orgIdList = NewInvOrgHelper.getHasPermissionAndStartedInvOrgIds("im_invagereport");
        if (orgIdList == null || orgIdList.length == 0) {
            throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_ENABLED_INV()));
        }
        //过滤
        FormShowParameter showParameter = e.getFormShowParameter();
        showParameter.setCustomParam("range", orgIdList);
    }

    /**
     * Each changed value is handled separately. ageanalysis toggles the end-date field, and
     * intervaldays validates the value and relabels the rows.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] valueSet =  e.getChangeSet();
        for (int i = 0; i < valueSet.length; i++) {
            // Skips a change whose old and new values are equal.
            if (!PropertyValueUtils.isValueChanged(e,i)) { continue; }// 新旧值相等
            Object newValue = valueSet[i].getNewValue();
            switch (propName){
                case "ageanalysis" :
                    ageAnalysisChange(newValue);
                    break;
                case "intervaldays" :
                    intervalDaysChange(newValue);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * ADD_LABEL and ADD_VECTOR both add an age-group row; unknown keys are ignored after the base
     * class handles the click.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();

        switch (key) {
            case ADD_LABEL:
            case ADD_VECTOR :
                addRow();
                break;
            case DEL_VECTOR :
                delRow();
                break;
            case SAVE_BTN :
                saveOp();
                break;
            case SCHEME_BTN :
                schemeOp();
                break;
            case QUERY_BTN :
                queryOp();
                break;
            default:
                break;
        }

    }

    /**
     * Only the save-scheme dialog is routed here; other action ids fall through to the base class
     * handling alone.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case SAVE_SCHEME:
                saveScheme(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Validates with the cached scheme name and isSystemName set to true, so a scheme named as the
     * recent scheme is accepted here. On failure, a tip is shown and no report opens.
     */
    private void queryOp() {
        // 查询报表时，自动保存方案
        String name = this.getPageCache().get(NAME);
        DynamicObject entity = this.getModel().getDataEntity(true);
        boolean isTrue = this.checkFilter(name, entity, true);
        if (isTrue) {
            // 生成方案描述
            String description = this.handleDescription(entity);

            // The organization and group standard on the entity are replaced with fresh objects
            // carrying only id and name (plus number and masterid for the group), so only those
            // fields go into the serialized content. checkFilter has already ensured both are
            // non-null.
            MainEntityType dataEntityType = this.getModel().getDataEntityType();
            // 组织和物料分类标准转换为基础资料对象
            DynamicObject bosOrg = BusinessDataServiceHelper.newDynamicObject("bos_org");
            DynamicObject org = entity.getDynamicObject("orghead");
            bosOrg.set("id", org.getPkValue());
            bosOrg.set("name", org.get("name"));
            entity.set("orghead", bosOrg);

            DynamicObject materialGroup = BusinessDataServiceHelper.newDynamicObject("bd_materialgroupstandard");
            DynamicObject group = entity.getDynamicObject("materialgroupstandard");
            materialGroup.set("id", group.getPkValue());
            materialGroup.set("name", group.get("name"));
            materialGroup.set("number", group.get("number"));
            materialGroup.set("masterid", group.get("masterid"));
            entity.set("materialgroupstandard", materialGroup);

            String content = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{entity}, dataEntityType);
            // 记录最近方案
            SchemeOpHelper.saveRecentScheme(this.getReportFormKey(), content, description);
            // 查询报表
            MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
            formShowParameter.setFormId("mobim_invbillage_report");
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * Opens the scheme list, passing the current scheme id only when one is cached, plus this
     * filter's form key and the report key as scheme type.
     */
    private void schemeOp() {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("msmob_scheme_list");

        String schemeId = this.getPageCache().get(SCHEME_ID);
        if (StringUtils.isNotEmpty(schemeId)) {
            formShowParameter.setCustomParam(SCHEME_ID, Long.valueOf(schemeId));
        }
        formShowParameter.setCustomParam(FORM_KEY, "mobim_invbillagefilter");
        // 传递方案类型
        formShowParameter.setCustomParam(SCHEME_TYPE, this.getReportFormKey());
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Opens a modal name dialog prefilled with the current scheme name; its close callback carries
     * SAVE_SCHEME so closedCallBack routes the result to saveScheme.
     */
    private void saveOp() {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("mob_save_scheme");
        String name = this.getPageCache().get(NAME);
        formShowParameter.setCustomParam(NAME, name);
        CloseCallBack callBack = new CloseCallBack(this, SAVE_SCHEME);
        formShowParameter.setCloseCallBack(callBack);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Only a return type of "1" saves; any other type does nothing. The name comes from the
     * dialog, and checkFilter is called with isSystemName false so the reserved recent-scheme name
     * is refused.
     */
    private void saveScheme(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, String> returnData = (Map<String, String>)closedCallBackEvent.getReturnData();
        String type = returnData.get("type");
        String confirm = "1";
        if (confirm.equals(type)) {
            String name = returnData.get(NAME);
            DynamicObject entity = this.getModel().getDataEntity(true);
            boolean isTrue = this.checkFilter(name, entity, false);
            if (isTrue) {
                // 生成方案描述
                String description = this.handleDescription(entity);
                // 组织和物料分类标准转换为基础资料对象
                DynamicObject bosOrg = BusinessDataServiceHelper.newDynamicObject("bos_org");
                DynamicObject org = entity.getDynamicObject("orghead");
                bosOrg.set("id", org.getPkValue());
                bosOrg.set("name", org.get("name"));
                entity.set("orghead", bosOrg);

                DynamicObject materialGroup = BusinessDataServiceHelper.newDynamicObject("bd_materialgroupstandard");
                DynamicObject group = entity.getDynamicObject("materialgroupstandard");
                materialGroup.set("id", group.getPkValue());
                materialGroup.set("name", group.get("name"));
                materialGroup.set("number", group.get("number"));
                materialGroup.set("masterid", group.get("masterid"));
                entity.set("materialgroupstandard", materialGroup);

                String content = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{entity}, entity.getDynamicObjectType());
                Long id = SchemeOpHelper.saveScheme(this.getReportFormKey(), name, content, description);
                // Caching the new id and name makes later saves prefill this name and the scheme
                // list point at this scheme.
                this.getPageCache().put(SCHEME_ID, String.valueOf(id));
                this.getPageCache().put(NAME, name);

                String saveSuccess = ResManager.loadKDString("保存成功。", "save_success", "scmc-mobim-form", new Object[0]);
                this.getView().showSuccessNotification(saveSuccess);
            }

        }
    }

    /**
     * Joins up to four parts with ";": the mode text (with the formatted end date when the mode is
     * by end date), the organization name, the group standard name and the group count. For
     * example, instant mode, organization A, standard B and 3 rows give "<instant text>;A;B;<count
     * text with 4>". Callers run checkFilter first, so the two base-data objects are non-null
     * here.
     */
    private String handleDescription(DynamicObject entity) {
        List<String> description = new ArrayList<>(5);

        String ageAnalysis = entity.getString("ageanalysis");
        // With ANALYSIS_BY_END_DATE, the description includes the end date. Any other value is
        // described as instant inventory.
        if (ANALYSIS_BY_END_DATE.equals(ageAnalysis)) {
            Date date = entity.getDate("enddate");
            String dateToString = DateUtils.getDateToString(date, false);
            String dateMsg = ResManager.loadKDString("截止日期库存", "InvBillAgeReportHelper_3", "scmc-mobim-form", new Object[0]);
            description.add(dateMsg + dateToString);
        } else {
            String msg = ResManager.loadKDString("即时库存", "InvBillAgeReportFilterPlugin_0", "scmc-mobim-form", new Object[0]);
            description.add(msg);
        }

        DynamicObject orgDyn = entity.getDynamicObject("orghead");
        description.add(orgDyn.getString("name"));

        DynamicObject materialGroup = entity.getDynamicObject("materialgroupstandard");
        description.add(materialGroup.getString("name"));

        DynamicObjectCollection entry = entity.getDynamicObjectCollection(ENTRY_ENTITY);
        // 分录行数之外另加一组
        int count = entry.size() + 1;
        String groupsMsg = ResManager.loadKDString("账龄分组共%s组", "InvBillAgeReportHelper_4", "scmc-mobim-form", new Object[0]);
        String group = String.format(groupsMsg, count);
        description.add(group);

        return org.apache.commons.lang3.StringUtils.join(description, ";");
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a tip and returning
     * false. The order is: name present, the reserved recent name (only when isSystemName is
     * false), organization, analysis mode, end date when the mode is by end date, group standard,
     * then interval days.
     */
    private boolean checkFilter(String name, DynamicObject entity, boolean isSystemName) {
        if (StringUtils.isBlank(name)) {
            String msg = ResManager.loadKDString("名称不能为空。", "InvBillAgeReportFilterPlugin_1", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(msg);
            return false;
        }
        if (!isSystemName && SchemeEnum.RECENT_SCHEME_NAME.getName().equals(name)) {
            String msg = ResManager.loadKDString("名称不能为'最近方案'。", "InvBillAgeReportFilterPlugin_2", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(msg);
            return false;
        }

        DynamicObject orgDyn = entity.getDynamicObject("orghead");
        if (orgDyn == null) {
            String msg = ResManager.loadKDString("库存组织不能为空。", "InvBillAgeReportFilterPlugin_3", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(msg);
            return false;
        }

        String analysis = entity.getString("ageanalysis");
        if (StringUtils.isBlank(analysis)) {
            String msg = ResManager.loadKDString("库龄分析对象不能为空。", "InvBillAgeReportFilterPlugin_10", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(msg);
            return false;
        }
        if (ANALYSIS_BY_END_DATE.equals(analysis)) {
            // 选择截止日期库存，则截止日期必填
            Date date = entity.getDate("enddate");
            if (date == null) {
                String msg = ResManager.loadKDString("截止日期不能为空。", "InvBillAgeReportFilterPlugin_4", "scmc-mobim-form", new Object[0]);
                this.getView().showTipNotification(msg);
                return false;
            }
        }
        DynamicObject material = entity.getDynamicObject("materialgroupstandard");
        if (material == null) {
            String msg = ResManager.loadKDString("物料分类标准不能为空。", "InvBillAgeReportFilterPlugin_5", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(msg);
            return false;
        }

        // 账龄分组
        DynamicObjectCollection entry = entity.getDynamicObjectCollection(ENTRY_ENTITY);
        // Collects every failing row rather than stopping at the first. Row numbers are 1-based,
        // so zero days on rows 2 and 4 produce the list "2,4" in the message.
        List<Integer> days = new ArrayList<>(entry.size());
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject dyn = entry.get(i);
            int day = dyn.getInt("intervaldays");
            if (day == 0) {
                // 间隔天数不能为0
                days.add(i + 1);
            }
        }
        if (!days.isEmpty()) {
            String msg = ResManager.loadKDString("账龄分组设置中第【%s】分录行，间隔天数不能为空。",
                    "InvBillAgeReportFilterPlugin_6", "scmc-mobim-form", new Object[0]);
            String error = String.format(msg, org.apache.commons.lang3.StringUtils.join(days, ","));
            this.getView().showTipNotification(error);
            return false;
        }

        return true;
    }

    /**
     * Deletes the current age-group row unless the index is 0 or below, which also covers the case
     * where no row is current. Afterwards the rows are relabelled so later ranges and group
     * numbers close the gap; for example, deleting row 1 of 30, 30, 30 leaves labels 0-29 and
     * 30-59 named group 1 and group 2.
     */
    private void delRow() {
        IDataModel model = this.getModel();

        int index = model.getEntryCurrentRowIndex(ENTRY_ENTITY);
        // 第一条为保留行不能删除
        if (index <= 0) {
            String errMsg = ResManager.loadKDString("第一行为保留行，不能删除。", "InvBillAgeReportFilterPlugin_7", "scmc-mobim-form", new Object[0]);
            this.getView().showTipNotification(errMsg);
            return;
        }
        model.deleteEntryRow(ENTRY_ENTITY, index);
        // 重新计算行
        this.recalculateEntry();
    }

    /**
     * Throws on a null or zero value; a value that is not an integer string makes parseInt throw
     * instead. The total check runs after recalculateEntry, so the labels are already rewritten
     * when the over-limit exception is thrown.
     */
    private void intervalDaysChange(Object newValue) {
        if (newValue == null || Integer.parseInt(String.valueOf(newValue)) == 0) {
            String errMsg = ResManager.loadKDString("值不能为空。", "InvBillAgeReportFilterPlugin_8", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
        // 总天数上限
        int max = 36500;
        // 重新计算，返回总天数
        int count = this.recalculateEntry();
        // Example: rows of 20000 and 20000 days total 40000, which exceeds 36500 and throws.
        if (count > max) {
            String errMsg = ResManager.loadKDString("间隔天数总共不能大于36500天。", "InvBillAgeReportFilterPlugin_9", "scmc-mobim-form", new Object[0]);
            throw new KDBizException(errMsg);
        }
    }

    /**
     * Assigns each row the range from the running total to the running total plus its days minus
     * one, and returns the final running total. For example, 30, 60 and 90 days give 0-29, 30-89
     * and 90-179 and return 180.
     */
    private int recalculateEntry() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(ENTRY_ENTITY);
        int end = 0;
        for (int i = 0; i < collection.size(); i++) {
            DynamicObject entry = collection.get(i);
            int day = entry.getInt("intervaldays");
            // end is advanced before the check, so a row with zero or negative days is added to
            // the returned total; 30, 0, 20 labels only row 0 and returns 30, and rows after the
            // stop keep their old labels.
            int start = end;
            end = end + day;
            if (day <= 0) {
                break;
            }
            String groupMsg = ResManager.loadKDString("%1$s-%2$s天", "InvBillAgeReportHelper_0", "scmc-mobim-form", new Object[0]);
            String invAgeGroup = String.format(groupMsg, start, (end - 1));
            String nameMsg = ResManager.loadKDString("分组%s", "InvBillAgeReportHelper_2", "scmc-mobim-form", new Object[0]);
            String groupName = String.format(nameMsg, i + 1);
            model.setValue("invagegroup", invAgeGroup, i);
            model.setValue("groupname", groupName, i);
            // The view is refreshed per cell so the recomputed labels show on the card entry
            // immediately.
            this.getView().updateView("invagegroup", i);
            this.getView().updateView("groupname", i);
        }
        return end;
    }


    /**
     * Only the group name is set, from the new row's 0-based index plus one; the range label stays
     * empty until that row's interval days are entered and recalculateEntry runs.
     */
    private void addRow() {
        IDataModel model = this.getModel();
        int entryRow = model.createNewEntryRow(ENTRY_ENTITY);
        String nameMsg = ResManager.loadKDString("分组%s", "InvBillAgeReportHelper_2", "scmc-mobim-form", new Object[0]);
        String groupName = String.format(nameMsg, entryRow + 1);
        model.setValue("groupname", groupName, entryRow);
    }


    /**
     * Same visibility rule as setVisible, but applied to the new value; a null value becomes the
     * string "null" and hides the end date.
     */
    private void ageAnalysisChange(Object newValue) {
        String value = String.valueOf(newValue);
        this.getView().setVisible(Boolean.FALSE, "enddate");
        if (ANALYSIS_BY_END_DATE.equals(value)) {
            this.getView().setVisible(Boolean.TRUE, "enddate");
        }
    }


    /**
     * Report key used as the scheme type when saving, recording recent schemes and listing
     * schemes, so all three share one scheme space.
     */
    public String getReportFormKey() {
        return "invBillAgeReport";
    }
}
