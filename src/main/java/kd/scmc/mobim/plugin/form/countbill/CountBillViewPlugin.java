/*
 * Mobile view page for a count bill. On load it fills each entry row's unit text from the unit's
 * localized name, and it shows the unaudit button only when the bill status equals the audit
 * value. When the profit/loss details control is clicked, it turns the entry rows into profit/loss
 * maps through CountBillHelper, caches them as JSON in this page's cache under
 * mobim_profitlossdetails, and then opens that form. The opened form reads the list back from its
 * parent view's cache.
 */
package kd.scmc.mobim.plugin.form.countbill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.msmob.common.enums.BillStatusEnum;
import kd.scmc.msmob.common.utils.PageUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

/*
 * 盘点单view插件
 */
public class CountBillViewPlugin extends MobPushTargetBillInfoPlugin implements ICountBillPagePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() never receives the profit/loss details control's
        // events.
        this.addClickListeners("profitlossdetails");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The units are filled once the new data exists, so every entry row already holds its
        // unit.
        setUnit();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The buttons are toggled after binding because billstatus only holds the loaded bill's
        // value from then on.
        handleVisible();
    }

    private void handleVisible() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        // 反审核按钮仅在已审核状态显示
        this.getView().setVisible(false, "buttonunaudit");
        if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            this.getView().setVisible(true, "buttonunaudit");
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control)e.getSource();
        String key = control.getKey();
        // Only the profit/loss details key gets handling; any other key is ignored after the base
        // class has handled it.
        switch(key){
            case "profitlossdetails":
                // 盈亏明细；弹出盈亏明细表单
                this.profitLossDetailsClick();
                break;
            default:
                break;
        }
    }

    /**
     * The profit/loss data is built from the full data entity's entry collection, whose key comes
     * from getEntryEntity().
     */
    protected void profitLossDetailsClick() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(getEntryEntity());
        List<Map<String, Object>> profitLossData = CountBillHelper.getProfitLossData(dynamicObjectCollection);
        // The cache must be filled before the form opens, because the details form reads this
        // exact key from its parent page cache in afterCreateNewData.
        this.getPageCache().put("mobim_profitlossdetails", JSON.toJSONString(profitLossData));
        PageUtils.showFormPage(this.getView(), "mobim_profitlossdetails", null, null);
    }

    /**
     * Copies each entry row's unit name into the qtyaccunit text field.
     */
    private void setUnit() {
        DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entry.size(); i++) {
            IDataModel model = this.getModel();
            Object unit = model.getValue("unit", i);
            // Each row's writes sit between beginInit and endInit, the model's initialization
            // mode.
            model.beginInit();
            // The field is cleared first, so a row with no unit, no name object or a null locale
            // value ends with an empty string instead of an older text.
            model.setValue("qtyaccunit", "", i);
            if (unit != null) {
                ILocaleString name = ((DynamicObject)unit).getLocaleString("name");
                if (name != null) {
                    String localeValue = name.getLocaleValue();
                    String auditUnit = localeValue == null ? "" : localeValue;
                    model.setValue("qtyaccunit", auditUnit, i);
                }
            }
            model.endInit();
        }
    }

    @Override
    public String getEntryViewFormKey(String entryKey) {
        // The same entry view form is returned whatever entryKey is passed.
        return "mobim_countbillentryview";
    }

    public String getEditFormId() {
        return "mobim_countbilledit";
    }

}
