/*
 * Read-only transfer apply bill page that opens entries in the entry view form and uses the bill
 * edit form as its edit target.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

public class TransApplyBillViewPlugin extends MobPushTargetBillInfoPlugin implements ITransApplyBillPagePlugin {

    public String getEntryFormKey() {
        String entryKey = getEntryEntity();
        return getEntryViewFormKey(entryKey);
    }

    public String getEditFormId() {
        return this.getBillEditFormKey();
    }

}
