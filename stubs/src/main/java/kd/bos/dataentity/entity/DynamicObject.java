// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a row of named values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * Values are kept by name; a decimal field that holds none reads 0 (with the platform's ten places: 0E-10), a boolean one false, a multi-select one no rows. A reference field may hold the referred row's id; it is read as that row,
 * looked up in the store. A dotted name follows references ("org.number"); a name ending in "_id"
 * gives the id of the referred row.
 */
public class DynamicObject {

    private static final BigDecimal EMPTY_DECIMAL = BigDecimal.ZERO.setScale(10);

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private Object parent;

    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("dynamicobject") : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    public Object get(String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop != null || values.containsKey(name)) {
            return own(name, prop);
        }
        if (name.endsWith("_id") && containsProperty(name.substring(0, name.length() - 3))) {
            Object raw = values.get(name.substring(0, name.length() - 3));
            return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /** The value of the type's field at the given position. */
    public Object get(int index) {
        return get(new java.util.ArrayList<>(type.getPropertyMap().keySet()).get(index));
    }

    public DynamicObject getDynamicObject(int index) {
        Object v = get(index);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public Object get(IDataEntityProperty prop) {
        return get(prop.getName());
    }

    private Object own(String name, DynamicProperty prop) {
        Object v = values.get(name);
        if (prop instanceof MulBasedataProp && !(v instanceof DynamicObjectCollection)) {
            v = ((MulBasedataProp) prop).rows(v, this);
            values.put(name, v);
            return v;
        }
        if (prop instanceof BasedataProp && v != null && !(v instanceof DynamicObject)) {
            if (v instanceof Collection || Values.isEmptyId(v)) {
                return v instanceof Collection ? v : null;
            }
            DynamicObject ref = Store.get().loadRef(((BasedataProp) prop).getBaseEntityId(), v);
            if (ref != null) {
                values.put(name, ref);
            }
            return ref;
        }
        if (prop instanceof EntryProp && v == null) {
            v = new DynamicObjectCollection(((EntryProp) prop).getItemType(), this);
            values.put(name, v);
        }
        if (v == null && prop != null && "decimal".equals(prop.getKind())) {
            return EMPTY_DECIMAL;
        }
        if (v == null && prop != null && "boolean".equals(prop.getKind())) {
            return Boolean.FALSE;
        }
        return v;
    }

    public void set(String name, Object value) {
        if (type.getProperty(name) == null) {
            if (name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
                values.put(name.substring(0, name.length() - 3), value);
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectType item = rows.getDynamicObjectType();
                type.registerProperty(new EntryProp(name, item instanceof kd.bos.entity.EntityType
                        ? (kd.bos.entity.EntityType) item : new EntryType(name)));
            } else if (value instanceof DynamicObject) {
                type.registerProperty(new BasedataProp(name, ((DynamicObject) value).getDataEntityType().getName()));
            } else {
                type.registerProperty(new DynamicProperty(name));
            }
        }
        DynamicProperty prop = type.getProperty(name);
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.setParent(this);
            }
            values.put(name, value);
            return;
        }
        values.put(name, Values.convert(prop, value));
    }

    public void set(IDataEntityProperty prop, Object value) {
        set(prop.getName(), value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Values.toDecimal(get(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new EntryType(name), this);
        set(name, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    /** The stand-in's own: the stored values as they are, references not looked up. */
    public Map<String, Object> rawValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
