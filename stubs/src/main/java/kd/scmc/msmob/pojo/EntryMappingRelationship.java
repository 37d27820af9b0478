// Stand-in for another module's class kd.scmc.msmob.pojo.EntryMappingRelationship: a mobile entry and the bill entry it shows.
package kd.scmc.msmob.pojo;

public class EntryMappingRelationship {

    private final String mobEntryKey;

    private final String pcEntryKey;

    private final String mobEntryIdKey;

    public EntryMappingRelationship(String mobEntryKey, String pcEntryKey, String mobEntryIdKey) {
        this.mobEntryKey = mobEntryKey;
        this.pcEntryKey = pcEntryKey;
        this.mobEntryIdKey = mobEntryIdKey;
    }

    public String getMobEntryKey() {
        return mobEntryKey;
    }

    public String getPcEntryKey() {
        return pcEntryKey;
    }

    /** The mobile row field that holds the bill row's id. */
    public String getMobEntryIdKey() {
        return mobEntryIdKey;
    }
}
