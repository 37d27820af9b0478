// Stand-in for another module's interface kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin: the forms that show a bill and its entries.
package kd.scmc.msmob.plugin.tpl.basetpl;

public interface IMobPagePlugin {

    String getBillViewFormKey();

    String getBillEditFormKey();

    String getEntryViewFormKey(String entryKey);

    String getEntryEditFormKey(String entryKey);
}
