/*
 * Supplies default form keys for other in-bill pages: fixed view and edit forms for the bill and
 * for its entries, and the entryKey argument does not change the result.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface IOtherInBillPagePlugin extends IMobPagePlugin {
    default String getBillViewFormKey() {
        return "mobim_otherinbillview";
    }

    default String getBillEditFormKey() {
        return "mobim_otherinbilledit";
    }

    default String getEntryViewFormKey(String entryKey) {
        return "mobim_otherinentryview";
    }

    default String getEntryEditFormKey(String entryKey) {
        return "mobim_otherinentryedit";
    }

}
