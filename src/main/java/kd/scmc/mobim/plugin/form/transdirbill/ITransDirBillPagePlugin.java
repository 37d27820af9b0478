/*
 * Default form keys for the direct transfer bill's mobile bill view, bill edit, entry view and
 * entry edit pages; entryKey is not used, so all entries open the same entry form.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface ITransDirBillPagePlugin extends IMobPagePlugin {

    default String getBillViewFormKey() {
        return "mobim_transdirbillview";
    }

    default String getBillEditFormKey() {
        return "mobim_transdirbilledit";
    }

    default String getEntryViewFormKey(String entryKey) {
        return "mobim_transdirentryview";
    }

    default String getEntryEditFormKey(String entryKey) {
        return "mobim_transdirentryedit";
    }

}
