/*
 * Mobile bill edit page that registers inventory and amount change handlers when it is
 * constructed. It opens entries in the entry edit form and names the bill view form as its view
 * counterpart.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import kd.scmc.mobim.plugin.form.handler.TransAmountPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransInBillEditPlugin extends MobImBillInfoPlugin implements ITransInBillPagePlugin, IMobBillEditable {
    public TransInBillEditPlugin() {
        this.registerPropertyChangedHandler(new InventoryChangedHandler());
        this.registerPropertyChangedHandler(new TransAmountPropertyChangedHandler());
    }

    public String getEntryFormKey() {
        // The entry entity key is passed through, but the interface default returns the same edit
        // form whatever the key is.
        String entryKey = getEntryEntity();
        return getEntryEditFormKey(entryKey);
    }

    public String getViewFormId() {
        return getBillViewFormKey();
    }

}
