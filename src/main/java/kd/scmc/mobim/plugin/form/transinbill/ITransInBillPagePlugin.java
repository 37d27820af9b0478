/*
 * Default form keys through which the bill's mobile pages open one another; the entry variants
 * ignore their entry key, so every entry opens the same form.
 */
package kd.scmc.mobim.plugin.form.transinbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface ITransInBillPagePlugin extends IMobPagePlugin {
    default String getBillViewFormKey() {
        return "mobim_transinbillview";
    }

    default String getBillEditFormKey() {
        return "mobim_transinbilledit";
    }

    default String getEntryViewFormKey(String entryKey) {
        return "mobim_transinentryview";
    }

    default String getEntryEditFormKey(String entryKey) {
        return "mobim_transinentryedit";
    }

}
