/*
 * Drives the mobile detail form for editing one entry of a manufacture order inbound bill.
 * afterBindData and row navigation show the snflex serial area only when the row's material is
 * serial-managed. A click on snflex or vectorap reads the row index from the page cache key "row",
 * checks material, serial flag, unit and that the bill is saved, then opens mobim_serialnumberedit
 * as a floating form with close callback "snclose". The parameters it passes are the material,
 * unit, whole-number base quantity, bill id and type, entry id and key, and inventory
 * organization.
 */
package kd.scmc.mobim.plugin.form.mdc.inbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.mobim.plugin.form.handler.ManufactureChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;

/**
 * 生产订单入库单 - 分录 - 编辑
 */
public class ManufactureOrderInBillEntryEditPlugin extends MobImBillEntryEditPlugin {

    public ManufactureOrderInBillEntryEditPlugin() {
        // Registers ManufactureChangedHandler through the base class's property-change
        // registration.
        registerPropertyChangedHandler(new ManufactureChangedHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both snflex and vectorap open the serial form, so both need click listeners.
        addClickListeners("snflex", "vectorap");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        handleVisible();
    }

    private void handleVisible() {
        Object material = this.getModel().getValue("material");
        // 控制序列号
        boolean isEnableSerial = material != null && isEnableSerial((DynamicObject) material);
        // Hides snflex when the row has no material or its material is not serial-managed.
        this.getView().setVisible(isEnableSerial, "snflex");
    }

    @Override
    public List<String> getFieldKeys() {
        // manubill is placed ahead of the base class's field keys, which follow in their own
        // order.
        List<String> fieldKeys = super.getFieldKeys();
        List<String> keys = new ArrayList<>(32);
        keys.add("manubill");
        keys.addAll(fieldKeys);
        return keys;
    }

    @Override
    public void click(EventObject e) {
        // The model is in init mode during the base click handling, so loading another row
        // raises no changes.
        getModel().beginInit();
        super.click(e);
        getModel().endInit();
        // The base click runs first, so any row change it makes is already loaded when the serial
        // keys are handled.
        Control c = (Control) e.getSource();
        String key = c.getKey();
        switch (key) {
            case "snflex":
            case "vectorap":
                snClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void goPreviousOrGoNext(String key) {
        // After moving to another row, visibility is recomputed for the new row's material, and
        // the view is refreshed so the change shows.
        super.goPreviousOrGoNext(key);
        handleVisible();
        this.getView().updateView();
    }

    protected void snClick() {
        // 获取参数数据
        DynamicObject bill = getBill();
        // 主键、单据类型、主组织
        Object pkValue = bill.getPkValue();
        String billtype = bill.getDataEntityType().getName();
        String entryName = "billentry";
        DynamicObject org = getBillMainOrg(bill, billtype);
        // 物料、基本单位、基本数量
        String row = getPageCache().get("row");
        // The row index is read from the page cache. A missing or non-numeric value throws
        // NumberFormatException before any check runs.
        int index = Integer.parseInt(row);
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryName);
        DynamicObject entry = entrys.get(index);
        DynamicObject material = entry.getDynamicObject("material");
        DynamicObject baseUnit = entry.getDynamicObject("baseunit");
        BigDecimal baseQty = entry.getBigDecimal("baseqty");

        IFormView view = this.getView();

        // The checks run in order: material, serial flag, unit, saved bill. Each failure shows a
        // tip and opens nothing. Bill status is not checked here.
        if (material == null) {
            view.showTipNotification(ResManager.loadKDString("当前物料为空，请先选择物料。", "MaterialIsNull",
                    "scmc-mobim-form", new Object[0]));
            return;
        }

        if (!isEnableSerial(material)) {
            view.showTipNotification(ResManager.loadKDString("当前物料未启用序列号管理，无法处理序列号。",
                    "UnEnableSerialCanNotHandleSerialNumber", "scmc-mobim-form", new Object[0]));
            return;
        }

        if (baseUnit == null) {
            view.showTipNotification(ResManager.loadKDString("当前计量单位为空，请先选择计量单位。",
                    "UnitIsNull", "scmc-mobim-form", new Object[0]));
            return;
        }

        // Serial relations are keyed by the persisted bill id, so the bill must already exist in
        // the database.
        boolean exists = QueryServiceHelper.exists(this.getPcEntityKey(), pkValue);

        if (!exists) {
            view.showTipNotification(ResManager.loadKDString("当前单据未保存，无法添加序列号,请先保存单据。",
                    "unSaveSerialNumber", "scmc-mobim-form", new Object[0]));
            return;
        }

        // 分录主键
        Object entryid = entry.getPkValue();

        Map<String, Object> param = new HashMap<>();

        param.put("material", material.getPkValue());
        param.put("unit", baseUnit.getPkValue());
        // intValue drops any fraction of the base quantity, for example 3.7 becomes 3. A null
        // baseqty would throw.
        param.put("qty", baseQty.intValue());

        param.put("billid", pkValue);
        param.put("billtype", billtype);

        param.put("entryid", entryid);
        param.put("entrykey", entryName);

        param.put("invorg", (org != null ? org.getPkValue() : null));


        MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
        // The "snclose" action id is returned to this plugin when the serial form closes.
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "snclose"));
        billShowParameter.setFormId("mobim_serialnumberedit");
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        billShowParameter.setCustomParams(param);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 物料启用了序列号
     */
    public static boolean isEnableSerial(DynamicObject material) {
        // Public and static. A null material counts as not serial-managed.
        if (material == null) {
            return false;
        }
        return material.getBoolean("enableserial");
    }

    /**
     * 获取组织
     */
    private static DynamicObject getBillMainOrg(DynamicObject bill, String billtype) {
        DynamicObject org;
        // A bill of type im_transdirbill takes its organization from outorg; every other bill type
        // uses org.
        if ("im_transdirbill".equals(billtype)) {
            org = (DynamicObject) bill.get("outorg");
        } else {
            org = (DynamicObject) bill.get("org");
        }
        return org;
    }
}
