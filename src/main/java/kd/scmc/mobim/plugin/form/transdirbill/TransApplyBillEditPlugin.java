/*
 * Editable variant of the transfer apply bill page: it registers an InventoryChangedHandler when
 * built, opens entries in the entry edit form instead of the entry view form, and names the bill
 * view form as its counterpart.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransApplyBillEditPlugin extends TransApplyBillViewPlugin implements ITransApplyBillPagePlugin, IMobBillEditable {

    public TransApplyBillEditPlugin() {
        // 注册库存变更处理器
        registerPropertyChangedHandler(new InventoryChangedHandler());
    }

    @Override
    public String getEntryFormKey() {
        String entryKey = getEntryEntity();
        return getEntryEditFormKey(entryKey);
    }

    public String getViewFormId() {
        return this.getBillViewFormKey();
    }

}
