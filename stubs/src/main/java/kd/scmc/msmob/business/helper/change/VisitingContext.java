// Stand-in for another module's class kd.scmc.msmob.business.helper.change.VisitingContext: the rows of the bill's entries that a page visits.
package kd.scmc.msmob.business.helper.change;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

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

    /** The entry whose row the page visits itself: the one added last; null when none is visited. */
    public String getVisitedEntryKey() {
        String last = null;
        for (String key : indexes.keySet()) {
            last = key;
        }
        return last;
    }

    /** The rows of a bill entry; those of an entry inside an entry row are the visited row's. */
    public DynamicObjectCollection getEntryRows(DynamicObject bill, String pcEntryKey) {
        EntityType type = ((MainEntityType) bill.getDataEntityType()).getAllEntities().get(pcEntryKey);
        IDataEntityType parent = type == null ? null : type.getParent();
        if (parent instanceof EntryType) {
            return getEntryRows(bill, parent.getName()).get(getEntryIndex(parent.getName())).getDynamicObjectCollection(pcEntryKey);
        }
        return bill.getDynamicObjectCollection(pcEntryKey);
    }
}
