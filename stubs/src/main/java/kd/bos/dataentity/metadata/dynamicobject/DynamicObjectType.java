// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: a named, growing set of fields.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private String name;

    private final Map<String, DynamicProperty> props = new LinkedHashMap<>();

    private IDataEntityType parent;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return name;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public DynamicProperty getProperty(String name) {
        return props.get(name);
    }

    public Map<String, DynamicProperty> getPropertyMap() {
        return props;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection all = new DataEntityPropertyCollection();
        all.addAll(props.values());
        return all;
    }

    public DynamicProperty registerProperty(DynamicProperty prop) {
        prop.setParent(this);
        props.put(prop.getName(), prop);
        return prop;
    }

    /** A new, empty row of this type. */
    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    public DynamicProperty getPrimaryKey() {
        return props.get("id");
    }

    @Override
    public String toString() {
        return name;
    }
}
