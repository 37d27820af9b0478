// The stand-in's own: reads stored rows by field paths, filters and sorts them, as the query services need.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * A path that starts with an entry ("billentry.qty") reads the entry row of the combination in hand:
 * a query over entry fields gives one result row for each entry row, as a join would.
 */
public final class Query {

    private Query() {
    }

    /** One combination: a head row and, for each entry the paths name, one of its rows (or none). */
    public static final class Ctx {
        final DynamicObject head;
        final Map<String, DynamicObject> entries = new LinkedHashMap<>();

        Ctx(DynamicObject head) {
            this.head = head;
        }

        public Object get(String path) {
            String best = null;
            for (String e : entries.keySet()) {
                if (path.startsWith(e + ".") && (best == null || e.length() > best.length())) {
                    best = e;
                }
            }
            if (best == null) {
                return read(head, path);
            }
            DynamicObject row = entries.get(best);
            return row == null ? null : read(row, path.substring(best.length() + 1));
        }

        public DynamicObject head() {
            return head;
        }

        public DynamicObject entry(String name) {
            return entries.get(name);
        }

        Ctx with(String entry, DynamicObject row) {
            Ctx c = new Ctx(head);
            c.entries.putAll(entries);
            c.entries.put(entry, row);
            return c;
        }
    }

    /** A path's value; through a multi-select field, the list of its rows' values. */
    static Object read(DynamicObject row, String path) {
        int dot = path.indexOf('.');
        Object head = dot < 0 ? null : row.get(path.substring(0, dot));
        if (head instanceof DynamicObject) {
            return read((DynamicObject) head, path.substring(dot + 1));
        }
        if (!(head instanceof DynamicObjectCollection)) {
            return row.get(path);
        }
        List<Object> values = new ArrayList<>();
        for (DynamicObject one : (DynamicObjectCollection) head) {
            values.add(read(one, path.substring(dot + 1)));
        }
        return values;
    }

    private static Set<String> entriesOf(EntityType type, Collection<String> paths) {
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            EntityType t = type;
            String prefix = "";
            for (String seg : path.split("\\.")) {
                DynamicProperty p = t.getProperty(seg);
                if (!(p instanceof EntryProp)) {
                    break;
                }
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                entries.add(prefix);
                t = ((EntryProp) p).getItemType();
            }
        }
        return entries;
    }

    private static List<Ctx> expand(DynamicObject head, Set<String> entries) {
        List<Ctx> out = new ArrayList<>();
        out.add(new Ctx(head));
        for (String entry : entries) {
            List<Ctx> next = new ArrayList<>();
            for (Ctx c : out) {
                int dot = entry.lastIndexOf('.');
                Object owner = dot < 0 ? head : c.entries.get(entry.substring(0, dot));
                String name = dot < 0 ? entry : entry.substring(dot + 1);
                DynamicObjectCollection rows = owner == null ? null : ((DynamicObject) owner).getDynamicObjectCollection(name);
                if (rows == null || rows.isEmpty()) {
                    next.add(c.with(entry, null));
                } else {
                    for (DynamicObject row : rows) {
                        next.add(c.with(entry, row));
                    }
                }
            }
            out = next;
        }
        return out;
    }

    public static boolean matches(Ctx c, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(c::get)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    f.test(p -> {
                        paths.add(p);
                        return null;
                    });
                }
            }
        }
        return paths;
    }

    /** The rows that pass, over the given entity's stored rows. */
    public static List<Ctx> select(String entity, Collection<String> paths, QFilter[] filters, String orderBy) {
        EntityType type = Store.get().type(entity);
        List<String> all = new ArrayList<>(paths);
        all.addAll(filterPaths(filters));
        all.addAll(orderFields(orderBy).keySet());
        Set<String> entries = entriesOf(type, all);
        List<Ctx> out = new ArrayList<>();
        for (DynamicObject head : Store.get().rows(entity)) {
            for (Ctx c : expand(head, entries)) {
                if (matches(c, filters)) {
                    out.add(c);
                }
            }
        }
        sort(out, orderBy);
        return out;
    }

    /** The stored heads (copies) that have a combination that passes. */
    public static List<DynamicObject> heads(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        for (Ctx c : select(entity, new ArrayList<>(), filters, orderBy)) {
            if (seen.add(c.head.getPkValue())) {
                out.add(Store.copy(c.head));
            }
        }
        return out;
    }

    private static Map<String, Boolean> orderFields(String orderBy) {
        Map<String, Boolean> fields = new LinkedHashMap<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                fields.put(words[0], words.length > 1 && "desc".equalsIgnoreCase(words[1]));
            }
        }
        return fields;
    }

    private static void sort(List<Ctx> rows, String orderBy) {
        Map<String, Boolean> fields = orderFields(orderBy);
        if (fields.isEmpty()) {
            return;
        }
        Comparator<Ctx> cmp = (a, b) -> 0;
        for (Map.Entry<String, Boolean> f : fields.entrySet()) {
            Comparator<Ctx> one = (a, b) -> Values.compare(a.get(f.getKey()), b.get(f.getKey()));
            cmp = cmp.thenComparing(f.getValue() ? one.reversed() : one);
        }
        rows.sort(cmp);
    }

    /** Parses "a, b.c as d, e f" into alias to path. */
    public static Map<String, String> fields(String selectFields) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (selectFields == null) {
            return fields;
        }
        for (String part : selectFields.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String alias = words.length == 3 ? words[2] : words.length == 2 ? words[1] : words[0];
            fields.put(alias, words[0]);
        }
        return fields;
    }

    /** Query rows: one plain row each, its values named by alias; referred rows come as their ids. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        Map<String, String> fields = fields(selectFields);
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String alias : fields.keySet()) {
            type.registerProperty(new DynamicProperty(alias));
        }
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        for (Ctx c : select(entity, fields.values(), filters, orderBy)) {
            if (top >= 0 && out.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(type);
            for (Map.Entry<String, String> f : fields.entrySet()) {
                row.rawValues().put(f.getKey(), Values.plain(c.get(f.getValue())));
            }
            out.add(row);
        }
        return out;
    }
}
