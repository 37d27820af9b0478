// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a plain field.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private String name;

    private IDataEntityType parent;

    /** The stand-in's value kind: "decimal", "date", "long", "int", "boolean", "string" or null. */
    private String kind;

    public DynamicProperty() {
    }

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** The caption that the data file's "meta" gives the field under "captions", or its name. */
    @Override
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        String entity = parent == null ? null : parent.getName();
        com.alibaba.fastjson.JSONObject captions = entity == null ? null : kd.bos.standin.Store.get().meta(entity).getJSONObject("captions");
        String caption = captions == null ? null : captions.getString(name);
        return new kd.bos.dataentity.entity.LocaleString(caption == null ? name : caption);
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Object getValue(Object dataEntity) {
        return ((kd.bos.dataentity.entity.DynamicObject) dataEntity).get(name);
    }

    public void setValue(Object dataEntity, Object value) {
        ((kd.bos.dataentity.entity.DynamicObject) dataEntity).set(name, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
