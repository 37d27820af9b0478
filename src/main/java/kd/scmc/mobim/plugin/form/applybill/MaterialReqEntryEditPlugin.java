/*
 * Edits the header fields and one entry row of the mobile production material requisition. It
 * reads and writes the fields listed in MODEL_FIELD_KEYS, and property changes go to the two
 * handlers registered in the constructor. Lookups for warehouse and location are filtered in
 * beforeF7Select. Warehouses are filtered by the header org through the isolation helper, with an
 * all-warehouses-of-org fallback. Locations are limited to the rows of the chosen warehouse. After
 * data is bound, the audit unit label shows the unit's name. getBill rebuilds the parent bill from
 * the parent page's "pcEntityCache" big object, so the parent page must have stored it before this
 * is called.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.plugin.form.applybill.handler.MaterialBillPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.transdirbill.ITransApplyBillPagePlugin;
import kd.scmc.msmob.common.utils.FormUtils;
import kd.scmc.msmob.common.utils.LabelAndToolUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 移动生产用料申请单-编辑头和单据体
 * 
 */
public class MaterialReqEntryEditPlugin extends EntryEditTplPlugin implements BeforeF7SelectListener, ITransApplyBillPagePlugin, IMobBillEditable {
    /**
     * Both handlers are registered per plugin instance, the material-bill handler before the
     * inventory handler.
     */
    public MaterialReqEntryEditPlugin() {
        registerPropertyChangedHandler(new MaterialBillPropertyChangedHandler());
        registerPropertyChangedHandler(new InventoryChangedHandler());
    }

    private static final Log LOG = LogFactory.getLog(MaterialReqEntryEditPlugin.class);

    private static final String MATERIAL = "material", AUDITQTY= "auditqty", AUDITUNIT = "auditunit";
    /**
     * 表单字段标识数组
     */
    private static final String[] MODEL_FIELD_KEYS = new String[] { // 物料选择 仓库 库位
        "billid", "org", "pcentitykey", MATERIAL, "qty", "unit", AUDITQTY, "warehouse", "location"
     };
    /**
     * Only these two fields are registered for the F7 listener in registerListener, so
     * beforeF7Select sees only warehouse and location events.
     */
    private static final String[] F7_FIELD_KEYS = new String[] { "location","warehouse" };

    @Override
    public String getEntryEntity() {
    	return "entryentity";
    }

    @Override
    public List<String> getFieldKeys() {
        // Arrays.asList gives a fixed-size view over the constant array, so callers cannot add or
        // remove keys through it.
        return Arrays.asList(MODEL_FIELD_KEYS);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FormUtils.addF7Listener(this, F7_FIELD_KEYS);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Passes the unit field and the audit unit label key to the shared label helper.
        // afterBindData later sets the label text again from the current unit.
        LabelAndToolUtils.selBasedataEditLabelValue(this.getView(),"unit",AUDITUNIT);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setAuditUnit();
    }

    /**
     * 将单位名称写入核准单位标签
     */
    private void setAuditUnit() {
        // The audit unit here is a label on the page, not a model field, so it is set with setText
        // rather than setValue.
        Label auditLabel = (Label)this.getView().getControl(AUDITUNIT);
        IDataModel model = this.getModel();
        Object value = model.getValue("unit");
        // A missing unit, or a unit without a name, blanks the label, and a null locale value is
        // shown as an empty string.
        if (value == null) {
            auditLabel.setText("");
            return;
        }
        ILocaleString name = ((DynamicObject)value).getLocaleString("name");
        if (name == null) {
            auditLabel.setText("");
            return;
        }
        String localeValue = name.getLocaleValue();
        String auditUnit = localeValue == null ? "" : localeValue;
        auditLabel.setText(auditUnit);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        IDataModel model = this.getModel();
        String fieldKey = e.getProperty().getName();
        // The cast assumes the F7 opens as a list, because both filters are applied through the
        // list filter parameter.
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        //仓库和库位打开基础资料动态form表单，设置具体的条件
        switch (fieldKey) {
            //仓库过滤条件=库存组织+有查看权限，使用通用帮助类
            case "warehouse":
                DynamicObject org = (DynamicObject) model.getValue("org");
                // Without an org there is nothing to filter warehouses by, so the lookup is
                // cancelled and no list opens.
                if (org == null) {
                    e.setCancel(true);
                    return;
                }
                // A true result means the isolation helper has already set the filter. A false
                // result lets commonWareHouseFilter restrict the list to all warehouse ids of the
                // org.
                Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(getPcEntityKey(), org, showParameter);
                //隔离开启，返回true，不再执行，隔离未开启返回false，处理原逻辑不变
                commonWareHouseFilter(result,Long.valueOf(org.getPkValue().toString()),showParameter);
                break;
            //库位过滤条件=根据仓库拿所有的库位，使用通用帮助类
            case "location":
                DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
                // The location list is built from the chosen warehouse's own rows, so with no
                // warehouse the lookup is cancelled.
                if(warehouse==null){
                    e.setCancel(true);
                    return;
                }
                commonLocationFilter(warehouse,showParameter);
                break;
        }
    }

    @Override
    public DynamicObject getBill() {
        String pcEntityNewCache = getParentPageCache().getBigObject("pcEntityCache");
        // The entity type comes from getPcEntityKey(), so the cached string must have been
        // serialized for that same entity.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(getPcEntityKey());
        Object[] pcEntityCaches = DynamicObjectSerializeUtil.deserialize(pcEntityNewCache, dataEntityType);
        // Only the first deserialized object is returned, so the cache is expected to hold at
        // least one bill.
        return (DynamicObject) pcEntityCaches[0];
    }

     /**
     * 通用仓库过滤条件,页面单据体物料仓库单据头仓库共用
     */
    private void commonWareHouseFilter(Boolean result,Long orgId,ListShowParameter showParameter){
        // Unboxing the result means a null result would throw here instead of being treated as
        // false.
        if (!result) {
            Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(orgId);
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
        }
    }

     /**
     * 通用库位过滤条件,页面单据体物料仓库单据头仓库共用
     */
    private void commonLocationFilter(DynamicObject warehouse,ListShowParameter showParameter){
        // Each row of the warehouse's "entryentity" collection holds a "location" reference, and
        // their primary keys become the allowed ids.
        DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
        List<Long> ids = getLoactionIds(locationCol,"location");
        QFilter qFilter = new QFilter("id", "in", ids);
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    private List<Long> getLoactionIds(DynamicObjectCollection locationCol,String locationkey){
        List<Long> ids = new ArrayList<>();
        // A null or empty collection gives an empty list. Otherwise each row is expected to hold a
        // location, because its key is read without a null check.
        if (locationCol != null && locationCol.size() != 0) {
            for (DynamicObject locDym : locationCol) {
                DynamicObject location = locDym.getDynamicObject(locationkey);
                ids.add(Long.valueOf(location.getPkValue().toString()));
            }
        } else {
            return ids;
        }
        return ids;
    }
}
