// The stand-in's own: the data set that the stand-in's queries and SQL give, rows held in memory.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

public class MemDataSet implements DataSet {

    private static final Pattern CAST = Pattern.compile("(?i)cast\\(\\s*(\\w+)\\s+as\\s+long\\s*\\)\\s+as\\s+(\\w+)");

    private final RowMeta meta;

    private final List<Object[]> rows;

    private int cursor;

    public MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public static RowMeta meta(String... names) {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], DataType.AnyType);
        }
        return new RowMeta(fields);
    }

    public List<Object[]> rows() {
        return rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new MemRow(meta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return MemDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return MemDataSet.this.next();
            }
        };
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, new ArrayList<>(rows.subList(cursor, rows.size())));
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = new ArrayList<>(rows.subList(cursor, rows.size()));
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String f : fields) {
            String[] words = f.trim().split("\\s+");
            int i = meta.getFieldIndex(words[0]);
            Comparator<Object[]> one = (a, b) -> Values.compare(a[i], b[i]);
            cmp = cmp.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        sorted.sort(cmp);
        return new MemDataSet(meta, sorted);
    }

    @Override
    public DataSet filter(String expression) {
        QFilter f = QFilter.of(expression);
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows.subList(cursor, rows.size())) {
            if (f.test(name -> row[meta.getFieldIndex(name)])) {
                kept.add(row);
            }
        }
        return new MemDataSet(meta, kept);
    }

    /** "field", "field alias", "field as alias", or "Cast(field as Long) as alias", which reads the field as a Long. */
    @Override
    public DataSet select(String[] fields) {
        Map<String, String> parsed = new LinkedHashMap<>();
        Set<String> longs = new HashSet<>();
        for (String f : fields) {
            Matcher cast = CAST.matcher(f.trim());
            if (cast.matches()) {
                parsed.put(cast.group(2), cast.group(1));
                longs.add(cast.group(2));
            } else {
                parsed.putAll(Query.fields(f));
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows.subList(cursor, rows.size())) {
            Object[] r = new Object[parsed.size()];
            int i = 0;
            for (Map.Entry<String, String> f : parsed.entrySet()) {
                Object v = row[meta.getFieldIndex(f.getValue())];
                r[i++] = v != null && longs.contains(f.getKey()) ? Values.toLong(v) : v;
            }
            out.add(r);
        }
        return new MemDataSet(meta(parsed.keySet().toArray(new String[0])), out);
    }

    @Override
    public DataSet distinct() {
        Map<List<Object>, Object[]> kept = new LinkedHashMap<>();
        for (Object[] row : rows.subList(cursor, rows.size())) {
            kept.putIfAbsent(Arrays.asList(row), row);
        }
        return new MemDataSet(meta, new ArrayList<>(kept.values()));
    }

    @Override
    public int count(String field, boolean distinct) {
        int i = meta.getFieldIndex(field);
        List<Object> values = new ArrayList<>();
        for (Object[] row : rows.subList(cursor, rows.size())) {
            if (row[i] != null) {
                values.add(row[i]);
            }
        }
        return distinct ? new HashSet<>(values).size() : values.size();
    }

    @Override
    public CachedDataSet cache(CacheHint hint) {
        List<Row> list = new ArrayList<>();
        for (Object[] row : rows.subList(cursor, rows.size())) {
            list.add(new MemRow(meta, row));
        }
        return new CachedDataSet(list);
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    /** One row, its fields read by name regardless of case. */
    public static class MemRow implements Row {

        private final RowMeta meta;

        private final Object[] values;

        public MemRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public Object get(String field) {
            return values[meta.getFieldIndex(field)];
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            return v == null ? null : Values.toLong(v);
        }

        @Override
        public Integer getInteger(String field) {
            Object v = get(field);
            return v == null ? null : (int) Values.toLong(v);
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return Values.toDecimal(get(field));
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null ? null : Values.toBoolean(v);
        }

        @Override
        public Date getDate(String field) {
            return Values.toDate(get(field));
        }
    }
}
