// Stand-in for the platform class kd.bos.entity.MainEntityType: a stored entity with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends RefEntityType {

    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The entity itself and every entry below it, by key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (p instanceof EntryProp) {
                EntityType item = ((EntryProp) p).getItemType();
                all.put(p.getName(), item);
                collect(item, all);
            }
        }
    }

    /** The fields of the entity and of its entries, by key; the entries themselves left out. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (DynamicProperty p : type.getPropertyMap().values()) {
                if (!(p instanceof EntryProp)) {
                    all.putIfAbsent(p.getName(), p);
                }
            }
        }
        return all;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The main org field: the first field named org, or else the first org reference. */
    public String getMainOrg() {
        if (getProperty("org") != null) {
            return "org";
        }
        for (DynamicProperty p : getPropertyMap().values()) {
            if (p instanceof kd.bos.entity.property.OrgProp) {
                return p.getName();
            }
        }
        return null;
    }
}
