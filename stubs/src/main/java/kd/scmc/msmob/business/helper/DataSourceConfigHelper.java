// Stand-in for another module's class kd.scmc.msmob.business.helper.DataSourceConfigHelper: reads the entry mapping of a mobile form.
package kd.scmc.msmob.business.helper;

import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;

public class DataSourceConfigHelper {

    /** The bill entry that a mobile entry shows, or null. */
    public static String getPcEntryKey(DataSourceConfig config, String mobEntryKey) {
        for (EntryMappingRelationship rel : config.getEntryMappingRelationships()) {
            if (rel.getMobEntryKey().equals(mobEntryKey)) {
                return rel.getPcEntryKey();
            }
        }
        return null;
    }

    public static EntryMappingRelationship getEntryMappingRelationship(DataSourceConfig config, String pcEntryKey) {
        for (EntryMappingRelationship rel : config.getEntryMappingRelationships()) {
            if (rel.getPcEntryKey().equals(pcEntryKey)) {
                return rel;
            }
        }
        return null;
    }
}
