// Stand-in for another module's class kd.scmc.msmob.business.helper.change.VisitingContext: the rows of the bill's entries that a page visits.
package kd.scmc.msmob.business.helper.change;

import java.util.LinkedHashMap;
import java.util.Map;

public class VisitingContext {

    private final Map<String, EntryMappingIndex> indexes = new LinkedHashMap<>();

    public void addEntryMappingIndex(EntryMappingIndex index) {
        indexes.put(index.getPcEntryKey(), index);
    }

    /** The visited row of the bill entry, -1 when none is visited. */
    public int getEntryIndex(String pcEntryKey) {
        EntryMappingIndex index = indexes.get(pcEntryKey);
        return index == null ? -1 : index.getIndex();
    }
}
