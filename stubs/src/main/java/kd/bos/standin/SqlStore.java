// The stand-in's own: an in-memory H2 database made from the data file's "tables" and entity tables, for the code's own SQL.
package kd.bos.standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * Lazily builds one in-memory H2 database in SQL Server mode on the first query. It holds a table
 * for each entry of the data file's "tables", and one for each entity whose "meta" names a table.
 * Column types are inferred from the values: mixed kinds widen to DECIMAL(38,10) when either is
 * decimal, else to VARCHAR(1000). Store.use calls reset, so the next query builds a fresh database
 * under a new counter-numbered name. query rewrites the "top n,m" form, binds parameters by
 * position and returns every row at once as a MemDataSet with lowercased column labels; an
 * SQLException becomes an IllegalStateException naming the statement.
 */
public final class SqlStore {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final Pattern TOP = Pattern.compile("(?is)^\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)$");

    private static Connection connection;

    private SqlStore() {
    }

    static synchronized void reset() {
        connection = null;
    }

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:standin" + COUNT.incrementAndGet() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
            JSONObject tables = Store.get().section("tables");
            for (String table : tables.keySet()) {
                create(connection, table, columns(tables.getJSONArray(table)), tables.getJSONArray(table));
            }
            JSONObject meta = Store.get().section("meta");
            for (String entity : meta.keySet()) {
                String table = meta.getJSONObject(entity).getString("table");
                if (table != null) {
                    entityTable(connection, entity, table);
                }
            }
        }
        return connection;
    }

    private static Map<String, String> columns(List<?> rows) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Object o : rows) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = e.getValue();
                String type = v instanceof BigDecimal ? "DECIMAL(38,10)" : v instanceof Number ? "BIGINT"
                        : v instanceof Boolean ? "BOOLEAN" : v instanceof java.util.Date ? "TIMESTAMP" : "VARCHAR(1000)";
                columns.merge((String) e.getKey(), type, (a, b) -> a.equals(b) ? a : a.startsWith("DECIMAL") || b.startsWith("DECIMAL") ? "DECIMAL(38,10)" : "VARCHAR(1000)");
            }
        }
        return columns;
    }

    /**
     * An entity's rows as its physical table, named in the data file's "meta" under "table": a field
     * is the column "f" + its name, a reference "f" + its name + "id" holding the referred row's id.
     */
    private static void entityTable(Connection c, String entity, String table) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : Store.get().rows(entity)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
                DynamicProperty p = row.getDynamicObjectType().getProperty(e.getKey());
                values.put("f" + e.getKey() + (p instanceof BasedataProp ? "id" : ""), Values.plain(e.getValue()));
            }
            rows.add(values);
        }
        Map<String, String> columns = columns(rows);
        for (DynamicProperty p : Store.get().type(entity).getPropertyMap().values()) {
            String kind = p instanceof BasedataProp ? "long" : p.getKind() == null ? "" : p.getKind();
            String type = "long".equals(kind) || "int".equals(kind) ? "BIGINT" : "decimal".equals(kind) ? "DECIMAL(38,10)"
                    : "date".equals(kind) ? "TIMESTAMP" : "boolean".equals(kind) ? "BOOLEAN" : "VARCHAR(1000)";
            String column = "f" + p.getName() + (p instanceof BasedataProp ? "id" : "");
            if (!(p instanceof EntryProp) && (!kind.isEmpty() || !columns.containsKey(column))) {
                columns.put(column, type);
            }
        }
        create(c, table, columns, rows);
    }

    private static void create(Connection c, String table, Map<String, String> columns, List<?> rows) throws SQLException {
        StringBuilder ddl = new StringBuilder("CREATE TABLE " + table + " (");
        String sep = "";
        for (Map.Entry<String, String> col : columns.entrySet()) {
            ddl.append(sep).append(col.getKey()).append(' ').append(col.getValue());
            sep = ", ";
        }
        c.createStatement().execute(ddl.append(')').toString());
        String insert = "INSERT INTO " + table + " (" + String.join(", ", columns.keySet()) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        try (PreparedStatement ps = c.prepareStatement(insert)) {
            for (Object o : rows) {
                int i = 1;
                for (String col : columns.keySet()) {
                    Object v = ((Map<?, ?>) o).get(col);
                    ps.setObject(i++, v instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
                }
                ps.executeUpdate();
            }
        }
    }

    /** Runs a query in SQL Server's dialect; the platform's "select top n,m" (n rows after the first m) becomes OFFSET and FETCH. */
    public static DataSet query(String sql, Object[] params) {
        Matcher m = TOP.matcher(sql);
        if (m.matches()) {
            sql = "select " + m.group(3) + " OFFSET " + m.group(2) + " ROWS FETCH NEXT " + m.group(1) + " ROWS ONLY";
        }
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            String[] names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = md.getColumnLabel(i + 1).toLowerCase();
            }
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new MemDataSet(MemDataSet.meta(names), rows);
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
        }
    }
}
