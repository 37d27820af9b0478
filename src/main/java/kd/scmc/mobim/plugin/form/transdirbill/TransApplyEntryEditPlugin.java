/*
 * Entry edit page for a transfer apply row. It applies visibility rules on bind, makes this plugin
 * the F7 listener for the out and in org, warehouse and location fields, and narrows each picker
 * from other values in the row, chained out org to warehouse to location and in org to in
 * warehouse to in location. For the im_transapply entity, a shared apply-bill selector also runs.
 * getBill takes the bill from a push result or from the database.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobApplyBillBeforeF7Select;
import kd.scmc.msmob.business.helper.BotpHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransApplyEntryEditPlugin extends EntryEditTplPlugin implements BeforeF7SelectListener, ITransApplyBillPagePlugin, IMobBillEditable {

    private static final Log LOG = LogFactory.getLog(TransApplyEntryEditPlugin.class);

    private static final String TRANS_TYPE = "transtype";
    /**
     * Transfer type value at which out org and in org must differ; checked in
     * beforeInOrOutOrgSelect.
     */
    private static final String TRANS_TYPE_INNER_ORG = "B";

    /**
     * Fields registered for before-F7 events in registerListener; each has a case in
     * beforeF7Select.
     */
    private static final String[] F7_FIELD_KEYS = {
            "outorg", "warehouse", "location", "inorg", "inwarehouse", "inlocation"
    };

    private static final String[] TRIGGERED_FIELD_KEYS = {
            "qty", "outorg", "warehouse", "location", "inorg", "inwarehouse", "inlocation"
    };

    /**
     * Same field set as the transfer apply entry view page, returned by getFieldKeys for the
     * template base class.
     */
    private static final String[] MODEL_FIELD_KEYS = new String[]{
            "billid", "pcentitykey", "material", TRANS_TYPE, "qty", "unit",
            "outorg", "warehouse", "location", "inorg", "inwarehouse", "inlocation"};

    /**
     * Registered in the constructor so the handler is in place before any form event fires.
     */
    public TransApplyEntryEditPlugin() {
        // 注册库存变更处理器
        registerPropertyChangedHandler(new InventoryChangedHandler());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(getView(), getModel());
        visibleAbilityHelper.setVisibleAbility();
    }

    public String getEntryEntity() {
        return "entryentity";
    }

    public List<String> getFieldKeys() {
        return Arrays.asList(MODEL_FIELD_KEYS);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This plugin is passed as the listener for F7_FIELD_KEYS, which is how beforeF7Select
        // receives those fields' events; super runs first so base listeners are registered as
        // well.
        FormUtils.addF7Listener(this, F7_FIELD_KEYS);
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        String fieldKey = e.getProperty().getName();
        // transtype is read once for every field, but only the two org cases use it.
        String transType = (String) model.getValue(TRANS_TYPE);
        switch (fieldKey) {
            case "outorg":
                // Each org picker is checked against the opposite org: picking out org passes the
                // chosen in org, and picking in org passes the out org.
                DynamicObject inOrg = (DynamicObject) model.getValue("inorg");
                beforeInOrOutOrgSelect(e, inOrg, transType);
                break;
            case "inorg":
                DynamicObject outOrg = (DynamicObject) model.getValue("outorg");
                beforeInOrOutOrgSelect(e, outOrg, transType);
                break;
            case "warehouse":
                // The out warehouse is filtered by the row's out org, the in warehouse by its in
                // org; both go through commonWareHouseFilter.
                DynamicObject outOrg1 = (DynamicObject) model.getValue("outorg");
                commonWareHouseFilter(outOrg1, e);
                break;
            case "inwarehouse":
                beforeSelectInWarehouse(e);
                break;
            case "location":
                beforeSelectLocation(e);
                break;
            case "inlocation":
                beforeSelectInLocation(e);
                break;
            default:
                break;
        }
        // For the transfer apply entity, the shared apply bill selector runs after the field
        // filters above, on every field except applyuser and warehouse: its warehouse filter is
        // the head org's, and the out warehouse here is the row's out org's.
        if ("im_transapply".equals(this.getPcEntityKey()) && !"applyuser".equals(fieldKey) && !"warehouse".equals(fieldKey)) {
            // The cached PC bill is passed to the selector with the event and entity key, after
            // the field-specific filters above have been set.
            DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
            MobApplyBillBeforeF7Select selector = new MobApplyBillBeforeF7Select();
            selector.beforeF7Select(e, getPcEntityKey(), bill);
        }

    }

    /**
     * 调出组织、调入组织筛选值控制
     */
    private void beforeInOrOutOrgSelect(BeforeF7SelectEvent event, DynamicObject inOrOutOrg, String transType) {
        FormShowParameter formShowParameter = event.getFormShowParameter();
        // The range holds every org from org view "05"; the picker reads it from the range custom
        // parameter.
        List<Long> orgList = OrgUnitServiceHelper.getAllOrgByViewNumber("05", false);
        // 控制调入调出组织不能相同
        if (inOrOutOrg != null && TRANS_TYPE_INNER_ORG.equals(transType)) {
            // Example: with transtype B and in org 100 already chosen, opening the out org picker
            // drops 100 from the range. getLong returns a long, which boxes to Long, so the id is
            // removed by value, not by index.
            orgList.remove(inOrOutOrg.getLong("id"));
        }
        formShowParameter.setCustomParam("range", orgList);
    }

    /**
     * 通用仓库列表值过滤条件
     */
    private void commonWareHouseFilter(DynamicObject org, BeforeF7SelectEvent e) {
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // A null org cancels the event, so the warehouse picker does not open until its org is
        // filled.
        if (org == null) {
            // 如果是为空的话，就不让弹窗
            e.setCancel(true);
        } else {
            // Warehouse isolation is tried first; only when it returns false is the list limited
            // to all warehouse ids of the org, built from the org's primary key parsed to a Long.
            Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(this.getPcEntityKey(), org, showParameter);
            if (!result) {
                Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
            }

        }
    }

    /**
     * 调入仓库
     */
    private void beforeSelectInWarehouse(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        DynamicObject inOrg = (DynamicObject) model.getValue("inorg");
        commonWareHouseFilter(inOrg, e);
    }

    /**
     * 调出仓位
     */
    private void beforeSelectLocation(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        // The out location depends on the out warehouse, and the in location on the in warehouse;
        // a null warehouse cancels the picker in commonLocationFilter.
        DynamicObject warehouse = (DynamicObject) model.getValue("warehouse");
        commonLocationFilter(warehouse, e);
    }

    /**
     * 调入仓位
     */
    private void beforeSelectInLocation(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        DynamicObject warehouse = (DynamicObject) model.getValue("inwarehouse");
        commonLocationFilter(warehouse, e);
    }

    /**
     * 通用仓位列表值过滤条件
     */
    private void commonLocationFilter(DynamicObject warehouse, BeforeF7SelectEvent e) {
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        if (warehouse == null) {
            // 如果是为空的话，就不让弹窗
            e.setCancel(true);
        } else {
            // Allowed locations are those referenced on the warehouse's own entryentity rows; a
            // warehouse without rows yields an empty id list for the in condition.
            DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
            List<Long> ids = getLoactionIds(locationCol, "location");
            QFilter qFilter = new QFilter("id", "in", ids);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }


    /**
     * 返回ids
     */
    private List<Long> getLoactionIds(DynamicObjectCollection locationCol, String locationkey) {
        // Collects the primary key of the location on each row: rows referencing locations 7 and 9
        // give [7, 9]; a null or empty collection returns the empty list.
        List<Long> ids = new ArrayList<>();
        if (locationCol == null || locationCol.size() == 0) {
            return ids;
        }
        for (DynamicObject locDym : locationCol) {
            DynamicObject location = locDym.getDynamicObject(locationkey);
            ids.add(Long.valueOf(location.getPkValue().toString()));
        }
        return ids;
    }

    /**
     * 获取convertResult参数
     */
    private String getConvertResult() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast assumes the convertResult parameter, when present, is a String.
        return (String) formShowParameter.getCustomParam("convertResult");
    }

    /**
     * The push result is used only when convertResult is non-empty and isSave is present and
     * false; a missing or true isSave loads the saved bill by id and PC entity key. Example:
     * convertResult set with isSave false reads the pushed bill, and the same with isSave true
     * reads the database.
     */
    @Override
    public DynamicObject getBill() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Boolean isSave = (Boolean) customParams.get("isSave");
        String pcEntityKey = this.getPcEntityKey();
        Long billId = this.getBillId();
        DynamicObject bill;
        String convertResult = getConvertResult();
        if (StringUtils.isNotEmpty(convertResult) && (isSave != null && !isSave)) {
            //参数"convertResult"中封装了下推生成的单据
            bill = BotpHelper.getPushBill(convertResult, true);
        } else {
            //否则直接通过数据库读取
            bill = BusinessDataServiceHelper.loadSingle(billId, pcEntityKey);
        }
        return bill;
    }

}
