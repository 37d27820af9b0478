// The stand-in's own: an in-memory H2 database made from the data file's "tables", for the code's own SQL.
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
            connection = DriverManager.getConnection("jdbc:h2:mem:standin" + COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
            JSONObject tables = Store.get().section("tables");
            for (String table : tables.keySet()) {
                create(connection, table, tables.getJSONArray(table));
            }
        }
        return connection;
    }

    private static void create(Connection c, String table, JSONArray rows) throws SQLException {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Object o : rows) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                Object v = e.getValue();
                String type = v instanceof BigDecimal ? "DECIMAL(38,10)" : v instanceof Number ? "BIGINT"
                        : v instanceof Boolean ? "BOOLEAN" : "VARCHAR(1000)";
                columns.merge(e.getKey(), type, (a, b) -> a.equals(b) ? a : a.startsWith("DECIMAL") || b.startsWith("DECIMAL") ? "DECIMAL(38,10)" : "VARCHAR(1000)");
            }
        }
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
                    ps.setObject(i++, ((JSONObject) o).get(col));
                }
                ps.executeUpdate();
            }
        }
    }

    /** Runs a query; the platform's "select top n,m" (n rows after the first m) becomes LIMIT and OFFSET. */
    public static DataSet query(String sql, Object[] params) {
        Matcher m = TOP.matcher(sql);
        if (m.matches()) {
            sql = "select " + m.group(3) + " LIMIT " + m.group(1) + " OFFSET " + m.group(2);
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
