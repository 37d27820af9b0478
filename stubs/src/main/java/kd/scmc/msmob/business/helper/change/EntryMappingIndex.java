// Stand-in for another module's class kd.scmc.msmob.business.helper.change.EntryMappingIndex: the row of a bill entry that a page visits.
package kd.scmc.msmob.business.helper.change;

import kd.bos.form.IFormView;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class EntryMappingIndex {

    private final String pcEntryKey;

    private final int index;

    public EntryMappingIndex(String pcEntryKey, int index) {
        this.pcEntryKey = pcEntryKey;
        this.index = index;
    }

    /** The row that the page (an entry page) visits. */
    public EntryMappingIndex(String pcEntryKey, IFormView view) {
        this(pcEntryKey, EntityCacheHelper.getVisitingEntryIndex(view));
    }

    public String getPcEntryKey() {
        return pcEntryKey;
    }

    public int getIndex() {
        return index;
    }
}
