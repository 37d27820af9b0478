// Stand-in for another module's class kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl: builds a form's field mapping from the form registry.
package kd.scmc.msmob.service.mservice.baseset.impl;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.standin.Forms;
import kd.bos.standin.Store;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.IDataSourceConfigService;

/**
 * A form's "entity" names its bill, and "entries" pairs each mobile entry with a bill entry
 * (mobile:bill), which may lie inside another entry's rows. Every head field of the bill shows under
 * its own name on the page, and every field of a mapped entry in the mobile entry (a head field of
 * the same name wins), less the form's "suffix" where the bill field's name ends in it; the mobile
 * row keeps the bill row's id in "mobentryid", the name the project's code writes it under.
 */
public class DataSourceConfigServiceImpl implements IDataSourceConfigService {

    public static final String ENTRY_ID_KEY = "mobentryid";

    @Override
    public DataSourceConfig getDataSourceConfig(String mobFormKey) {
        String pcEntityKey = Forms.get(mobFormKey + ".entity");
        DataSourceConfig config = new DataSourceConfig(mobFormKey, pcEntityKey);
        if (pcEntityKey == null) {
            return config;
        }
        MainEntityType type = Store.get().type(pcEntityKey);
        PropertyNode root = new PropertyNode(pcEntityKey, type, null);
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (!(p instanceof EntryProp) && !"id".equals(p.getName())) {
                config.getFieldMapping().put(p.getName(), new PropertyNode(p.getName(), type, root));
            }
        }
        for (Map.Entry<String, String> pair : Forms.pairs(mobFormKey + ".entries").entrySet()) {
            String pcEntryKey = pair.getValue();
            config.getEntryMappingRelationships().add(new EntryMappingRelationship(pair.getKey(), pcEntryKey, ENTRY_ID_KEY));
            EntityType entryType = Store.anyEntry(type, pcEntryKey);
            PropertyNode entryNode = new PropertyNode(pcEntryKey, entryType, root);
            String suffix = Forms.get(mobFormKey + ".suffix");
            for (DynamicProperty p : entryType.getPropertyMap().values()) {
                String name = suffix != null && p.getName().endsWith(suffix) ? p.getName().substring(0, p.getName().length() - suffix.length()) : p.getName();
                if (!(p instanceof EntryProp) && !"id".equals(p.getName()) && !config.getFieldMapping().containsKey(name)) {
                    config.getFieldMapping().put(name, new PropertyNode(pcEntryKey + "." + p.getName(), entryType, entryNode));
                }
            }
        }
        return config;
    }
}
