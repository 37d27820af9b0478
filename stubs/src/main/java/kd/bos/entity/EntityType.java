// Stand-in for the platform class kd.bos.entity.EntityType: an entity (bill head or entry) and its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getFields() {
        return new LinkedHashMap<>(getPropertyMap());
    }

    /** Finds a field of this entity or of one of its entries below it. */
    public IDataEntityProperty findProperty(String name) {
        DynamicProperty own = getProperty(name);
        if (own != null) {
            return own;
        }
        for (DynamicProperty p : getPropertyMap().values()) {
            if (p instanceof kd.bos.entity.property.EntryProp) {
                IDataEntityProperty found = ((kd.bos.entity.property.EntryProp) p).getItemType().findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
