// The stand-in's own: the in-memory store of entities, loaded from the JSON data file that the start is given.
package kd.bos.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;

/**
 * The data file holds: "context" (the current "user" and "org"), "meta" (per entity: "app", "name",
 * "table", the physical table its rows also make for the code's SQL, and "fields", which maps a field, or an entry field as "entry.field", to a kind: decimal, date,
 * long, int, boolean, string, or the name of the entity it refers to, followed by "[]" for several of its rows), "data" (the rows of each
 * entity; an array of objects in a row is an entry), "combos" in "meta" (a combo field to its
 * {value: caption}), "tables" (rows of the physical tables that
 * the code's own SQL reads) and "barcodes" (codes that parse as written).
 */
public final class Store {

    private static final List<String> KINDS = java.util.Arrays.asList("decimal", "date", "long", "int", "boolean", "string");

    private static Store current = new Store(new JSONObject());

    private final JSONObject root;

    private final Map<String, MainEntityType> types = new HashMap<>();

    private final Map<String, List<DynamicObject>> rows = new HashMap<>();

    private final Map<String, String> locks = new HashMap<>();

    private long nextId = 100000L;

    private Store(JSONObject root) {
        this.root = root;
        JSONObject data = section("data");
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                nextId = Math.max(nextId, Values.toLong(((JSONObject) row).get("id")) + 1);
            }
        }
        for (String entity : data.keySet()) {
            List<DynamicObject> list = rows(entity);
            for (Object row : data.getJSONArray(entity)) {
                list.add(fill(type(entity), (JSONObject) row));
            }
        }
    }

    public static Store get() {
        return current;
    }

    public static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return use(JSON.parseObject(text, Feature.OrderedField));
    }

    public static Store use(JSONObject root) {
        current = new Store(root);
        SqlStore.reset();
        return current;
    }

    public JSONObject section(String name) {
        JSONObject s = root.getJSONObject(name);
        return s == null ? new JSONObject() : s;
    }

    public JSONObject meta(String entity) {
        JSONObject m = section("meta").getJSONObject(entity);
        return m == null ? new JSONObject() : m;
    }

    public Object context(String key) {
        return section("context").get(key);
    }

    public Map<String, String> locks() {
        return locks;
    }

    public synchronized long newId() {
        return nextId++;
    }

    public boolean hasEntity(String entity) {
        return rows.containsKey(entity) || section("meta").containsKey(entity);
    }

    /** The entity's type: its declared fields, and the fields its rows bring. */
    public MainEntityType type(String entity) {
        MainEntityType t = types.get(entity);
        if (t != null) {
            return t;
        }
        JSONObject meta = meta(entity);
        JSONObject fields = meta.getJSONObject("fields");
        JSONArray data = section("data").getJSONArray(entity);
        boolean bill = fields != null && fields.containsKey("billstatus")
                || data != null && !data.isEmpty() && ((JSONObject) data.get(0)).containsKey("billstatus");
        t = bill ? new BillEntityType(entity) : new MainEntityType(entity);
        t.setAppId(meta.getString("app"));
        types.put(entity, t);
        declare(t, "id", "long");
        if (fields != null) {
            for (String path : fields.keySet()) {
                declare(t, path, fields.getString(path));
            }
        }
        JSONObject combos = meta.getJSONObject("combos");
        if (combos != null) {
            for (String field : combos.keySet()) {
                t.registerProperty(new ComboProp(field));
            }
        }
        return t;
    }

    public static DynamicProperty declare(EntityType t, String path, String kind) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            return declare(entry(t, path.substring(0, dot)), path.substring(dot + 1), kind);
        }
        DynamicProperty p;
        if (kind == null || KINDS.contains(kind)) {
            p = new DynamicProperty(path);
            p.setKind(kind);
        } else if ("entry".equals(kind)) {
            entry(t, path);
            return t.getProperty(path);
        } else if (kind.endsWith("[]")) {
            p = new MulBasedataProp(path, kind.substring(0, kind.length() - 2));
        } else {
            p = "bos_org".equals(kind) ? new OrgProp(path, kind) : new BasedataProp(path, kind);
        }
        return t.registerProperty(p);
    }

    /** The kind a field is declared with: the entity it refers to, or its value kind. */
    public static String kindOf(DynamicProperty p) {
        return p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() + (p instanceof MulBasedataProp ? "[]" : "") : p.getKind();
    }

    public static EntityType entry(EntityType t, String name) {
        DynamicProperty p = t.getProperty(name);
        if (p instanceof EntryProp) {
            return ((EntryProp) p).getItemType();
        }
        EntryType item = t instanceof EntryType ? new kd.bos.entity.SubEntryType(name) : new EntryType(name);
        item.setParent(t);
        declare(item, "id", "long");
        t.registerProperty(new EntryProp(name, item));
        return item;
    }

    /** An entry of the entity at any depth; made under the entity itself when it has none of that name. */
    public static EntityType anyEntry(MainEntityType t, String name) {
        EntityType found = t.getAllEntities().get(name);
        return found != null && found != t ? found : entry(t, name);
    }

    private DynamicObject fill(EntityType t, JSONObject json) {
        DynamicObject obj = new DynamicObject(t);
        obj.set("id", json.containsKey("id") ? json.get("id") : newId());
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && (t.getProperty(e.getKey()) instanceof EntryProp
                    || ((JSONArray) v).isEmpty() || ((JSONArray) v).get(0) instanceof JSONObject)) {
                EntityType item = entry(t, e.getKey());
                DynamicObjectCollection list = obj.getDynamicObjectCollection(e.getKey());
                for (Object r : (JSONArray) v) {
                    list.add(fill(item, (JSONObject) r));
                }
            } else if (!"id".equals(e.getKey())) {
                obj.set(e.getKey(), v instanceof JSONArray ? new ArrayList<>((JSONArray) v) : v);
            }
        }
        return obj;
    }

    /** The entities that hold rows. */
    public java.util.Set<String> entities() {
        return rows.keySet();
    }

    /** The stored rows of an entity, in the store's own order. */
    public List<DynamicObject> rows(String entity) {
        return rows.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public DynamicObject find(String entity, Object id) {
        if (id == null) {
            return null;
        }
        for (DynamicObject row : rows.getOrDefault(entity, Collections.emptyList())) {
            if (Values.same(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** The row that a reference field's id names; base data is read in place. */
    public DynamicObject loadRef(String entity, Object id) {
        return find(entity, id);
    }

    /** Writes a bill: new ids for the head and rows that have none; a stored row of that id is replaced. */
    public DynamicObject save(DynamicObject bill) {
        String entity = bill.getDataEntityType().getName();
        assignIds(bill);
        DynamicObject copy = copy(bill);
        List<DynamicObject> list = rows(entity);
        for (int i = 0; i < list.size(); i++) {
            if (Values.same(list.get(i).getPkValue(), bill.getPkValue())) {
                list.set(i, copy);
                return bill;
            }
        }
        list.add(copy);
        return bill;
    }

    public boolean delete(String entity, Object id) {
        return rows(entity).removeIf(r -> Values.same(r.getPkValue(), id));
    }

    private void assignIds(DynamicObject obj) {
        if (Values.isEmptyId(obj.getPkValue())) {
            obj.set("id", newId());
        }
        for (Object v : obj.rawValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                    if (row.containsProperty("seq")) {
                        row.set("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    /** A deep copy, as stored or read from the store: entries are copied row by row; referred rows are shared. */
    public static DynamicObject copy(DynamicObject src) {
        DynamicObject copy = new DynamicObject(src.getDynamicObjectType());
        copy.getDataEntityState().setFromDatabase(true);
        for (Map.Entry<String, Object> e : src.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection from = (DynamicObjectCollection) v;
                DynamicObjectCollection to = new DynamicObjectCollection(from.getDynamicObjectType(), copy);
                for (DynamicObject row : from) {
                    to.add(copy(row));
                }
                copy.rawValues().put(e.getKey(), to);
            } else {
                copy.rawValues().put(e.getKey(), v);
            }
        }
        return copy;
    }
}
