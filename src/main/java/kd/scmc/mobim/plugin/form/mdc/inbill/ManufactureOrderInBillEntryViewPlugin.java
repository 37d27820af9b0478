/*
 * Drives the mobile detail view of one entry of a manufacture order inbound bill. afterBindData
 * and the godownuo and goupop navigation clicks show snflex only for serial-managed materials. A
 * click on snflex or vectorap reads the row index from the page cache key "row", collects the
 * row's material, unit, base quantity, bill id and type, entry id and key, and organization, and
 * opens mobim_serialnumberview as a floating form. No close callback is set, so nothing on this
 * form refreshes when it closes.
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
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

/**
 * 生产订单入库单 - 分录 - 查看
 */
public class ManufactureOrderInBillEntryViewPlugin extends MobImBillEntryViewPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both snflex and vectorap open the serial view, so both need click listeners.
        addClickListeners("snflex", "vectorap");
    }

    @Override
    public List<String> getFieldKeys() {
        List<String> fieldKeys = super.getFieldKeys();
        List<String> keys = new ArrayList<>(32);
        // manubill is placed ahead of the base class's field keys, which follow in their own
        // order.
        keys.add("manubill");
        keys.addAll(fieldKeys);
        return keys;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        handleVisible();
    }

    private void handleVisible() {
        Object material = this.getModel().getValue("material");
        boolean isEnableSerial = material != null && isEnableSerial((DynamicObject) material);
        // Hides snflex when there is no material or its material is not serial-managed.
        this.getView().setVisible(isEnableSerial, "snflex");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        // godownuo and goupop move to another row after the base click, so visibility is
        // recomputed for the new material.
        if ("godownuo".equals(key) || "goupop".equals(key)) {
            handleVisible();
        }
        if ("snflex".equals(key) || "vectorap".equals(key)) {
            // 获取参数数据
            DynamicObject bill = getBill();
            // 主键、单据类型、主组织
            Object pkValue = bill.getPkValue();
            String billtype = bill.getDataEntityType().getName();
            String entryName = "billentry";
            DynamicObject org = getBillMainOrg(bill, billtype);
            // 物料、基本单位、基本数量
            String row = getPageCache().get("row");
            // A missing or non-numeric "row" cache value throws NumberFormatException here.
            int index = Integer.parseInt(row);
            DynamicObjectCollection entryties = bill.getDynamicObjectCollection(entryName);
            DynamicObject entry = entryties.get(index);
            DynamicObject material = entry.getDynamicObject("material");
            DynamicObject baseunit = entry.getDynamicObject("baseunit");
            BigDecimal baseqty = entry.getBigDecimal("baseqty");
            // Unlike the edit form, a row with no material or no unit just returns without any
            // message. The serial flag and the saved state are not checked.
            if (material == null || baseunit == null) {
                return;
            }

            IFormView view = this.getView();
            // 分录主键
            Object entryid = entry.getPkValue();

            Map<String, Object> param = new HashMap<>();
            param.put("material", material.getPkValue());
            param.put("unit", baseunit.getPkValue());
            // intValue drops any fraction of the base quantity, for example 1.9 becomes 1.
            param.put("qty", baseqty.intValue());

            param.put("billid", pkValue);
            param.put("billtype", billtype);

            param.put("entryid", entryid);
            param.put("entrykey", entryName);

            param.put("invorg", (org != null ? org.getPkValue() : null));


            MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
            billShowParameter.setFormId("mobim_serialnumberview");
            billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            billShowParameter.setCustomParams(param);
            // No close callback is registered, so closing the view changes nothing on this form.
            view.showForm(billShowParameter);
        }
    }

    /**
     * 物料启用了序列号
     */
    public static boolean isEnableSerial(DynamicObject material) {
        // A null material counts as not serial-managed.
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
