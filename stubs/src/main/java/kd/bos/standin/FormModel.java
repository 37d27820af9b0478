// The stand-in's own: a form's model. Lenient: a field comes to be when it is first set, an entry when it is first used.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.mvc.form.FormView;

public class FormModel implements IDataModel {

    private final FormView view;

    private final MainEntityType type;

    private DynamicObject data;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private int init;

    public FormModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.data = newData();
    }

    /** A form's new values; an entry that the registry's "formid.newrows = entry:rows" names starts with that many rows. */
    private DynamicObject newData() {
        DynamicObject d = new DynamicObject(type);
        for (Map.Entry<String, String> rows : Forms.pairs(type.getName() + ".newrows").entrySet()) {
            for (int i = 0; i < Integer.parseInt(rows.getValue()); i++) {
                d.getDynamicObjectCollection(rows.getKey()).addNew();
            }
        }
        return d;
    }

    /** The entry that holds a field, or null for a head field (or one not known yet). */
    public String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private String entryFor(String key, int row) {
        String entry = entryOf(key);
        if (entry != null || row < 0 || type.getProperty(key) != null) {
            return entry;
        }
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (p instanceof EntryProp && getEntryRowCount(p.getName()) > row) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject owner(String key, int row) {
        String entry = entryFor(key, row);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        return r >= 0 && r < rows.size() ? rows.get(r) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            return;
        }
        DynamicProperty prop = owner.getDynamicObjectType().getProperty(key);
        Object newValue = value;
        if (prop instanceof BasedataProp && !(prop instanceof MulBasedataProp) && value != null && !(value instanceof DynamicObject)) {
            newValue = Values.isEmptyId(value) ? null : Store.get().loadRef(((BasedataProp) prop).getBaseEntityId(), Values.convert(prop, value));
        }
        Object oldValue = owner.get(key);
        owner.set(key, newValue);
        newValue = owner.get(key);
        if (init == 0 && !Values.same(oldValue, newValue)) {
            int r = owner == data ? -1 : (row >= 0 ? row : getEntryCurrentRowIndex(entryFor(key, row)));
            view.firePropertyChanged(new PropertyChangedArgs(owner.getDynamicObjectType().getProperty(key),
                    new ChangeData[] {new ChangeData(owner, r, oldValue, newValue)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntries flag is ignored in this stub, and the same whole data object, entries
     * included, comes back either way; the platform's model uses the flag to choose whether entry
     * rows are included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    /** The stand-in's own: puts a whole row of values in the model, as loading a bill does. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        Integer r = currentRows.get(entryKey);
        if (r == null || r >= size) {
            return size > 0 ? 0 : -1;
        }
        return r;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        view.note("entry " + entryKey + ": new row " + row);
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    @Override
    public void createNewData() {
        setDataEntity(newData());
    }

    /** The stand-in's own: the type a registered form's fields are declared on. */
    public static MainEntityType typeOf(String formId) {
        MainEntityType type = new MainEntityType(formId);
        for (Map.Entry<String, String> f : Forms.pairs(formId + ".fields").entrySet()) {
            String path = f.getKey();
            int dot = path.indexOf('.');
            EntityType owner = dot > 0 ? Store.entry(type, path.substring(0, dot)) : type;
            Store.declare(owner, dot > 0 ? path.substring(dot + 1) : path, f.getValue());
        }
        return type;
    }
}
