// Stand-in for another module's interface kd.scmc.msmob.plugin.tpl.basetpl.IMobPagePlugin: the forms that show a bill and its entries.
package kd.scmc.msmob.plugin.tpl.basetpl;

import kd.bos.standin.EntryPages;

public interface IMobPagePlugin extends EntryPages {

    String getBillViewFormKey();

    String getBillEditFormKey();

    @Override
    String getEntryViewFormKey(String entryKey);

    @Override
    String getEntryEditFormKey(String entryKey);
}
