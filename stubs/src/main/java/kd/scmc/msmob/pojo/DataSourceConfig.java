// Stand-in for another module's class kd.scmc.msmob.pojo.DataSourceConfig: which bill a mobile form shows, field by field.
package kd.scmc.msmob.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSourceConfig {

    private final String mobFormKey;

    private final String pcEntityKey;

    private final Map<String, PropertyNode> fieldMapping = new LinkedHashMap<>();

    private final List<EntryMappingRelationship> entryMappingRelationships = new ArrayList<>();

    public DataSourceConfig(String mobFormKey, String pcEntityKey) {
        this.mobFormKey = mobFormKey;
        this.pcEntityKey = pcEntityKey;
    }

    public String getMobFormKey() {
        return mobFormKey;
    }

    public String getPcEntityKey() {
        return pcEntityKey;
    }

    /** Mobile field key to the bill field it shows. */
    public Map<String, PropertyNode> getFieldMapping() {
        return fieldMapping;
    }

    public List<EntryMappingRelationship> getEntryMappingRelationships() {
        return entryMappingRelationships;
    }

    /** Each mobile entry and the mobile fields in it. */
    public Map<String, List<String>> getMobEntryKeyToFieldKeys() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (EntryMappingRelationship rel : entryMappingRelationships) {
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, PropertyNode> f : fieldMapping.entrySet()) {
                if (f.getValue().getFieldKey().startsWith(rel.getPcEntryKey() + ".")) {
                    keys.add(f.getKey());
                }
            }
            out.put(rel.getMobEntryKey(), keys);
        }
        return out;
    }
}
