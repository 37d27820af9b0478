/*
 * Default form keys for the transfer apply bill's mobile bill view, bill edit, entry view and
 * entry edit pages; the entryKey argument is ignored, so every entry maps to the same form.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin;

public interface ITransApplyBillPagePlugin extends IMobPagePlugin {

    default String getBillViewFormKey() {
        return "mobim_transapplybillview";
    }

    default String getBillEditFormKey() {
        return "mobim_transapplybilledit";
    }

    default String getEntryViewFormKey(String entryKey) {
        return "mobim_transapplyentryview";
    }

    default String getEntryEditFormKey(String entryKey) {
        return "mobim_transapplyentryedit";
    }

}
