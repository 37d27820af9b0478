// Stand-in for the platform class kd.bos.orm.query.QFilter: a filter that the stand-in evaluates on stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.standin.Values;

/**
 * A condition "property cp value", and conditions joined to it with and / or; and binds closer than
 * or, as in SQL. The property is a field path such as "billentry.material.number".
 */
public class QFilter implements Serializable {

    private static final Pattern EXPR = Pattern.compile("\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|not in|in|like)\\s*(.+?)\\s*");

    private final String property;

    private final String cp;

    private final Object value;

    private boolean valueIsField;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.valueIsField = valueIsField;
        for (Object[] nest : nests) {
            copy.nests.add(new Object[] {nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    /** "field op value" where the value is "?" (a parameter), a quoted text, a number or another field. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        String right = m.group(3);
        if ("?".equals(right) || "(?)".equals(right)) {
            return new QFilter(m.group(1), m.group(2), params[0]);
        }
        if (right.startsWith("'")) {
            return new QFilter(m.group(1), m.group(2), right.substring(1, right.length() - 1));
        }
        if (right.matches("-?[\\d.]+")) {
            return new QFilter(m.group(1), m.group(2), Values.toDecimal(right));
        }
        QFilter f = new QFilter(m.group(1), m.group(2), right);
        f.valueIsField = true;
        return f;
    }

    public static QFilter sqlExpress(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    /** Matches when the text occurs in any of the properties. */
    public static QFilter ftlike(String text, String... properties) {
        return new QFilter(String.join(",", properties), "ftlike", text);
    }

    /** The stand-in's own: whether a row, read through the given field reader, passes. */
    public boolean test(Function<String, Object> field) {
        boolean any = false;
        boolean chain = self(field);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(field);
            if ("and".equals(nest[0])) {
                chain = chain && next;
            } else {
                any = any || chain;
                chain = next;
            }
        }
        return any || chain;
    }

    private boolean self(Function<String, Object> field) {
        Object actual = property.matches("-?\\d+") ? Long.valueOf(property) : null;
        if (actual == null && !"ftlike".equals(cp)) {
            actual = Values.plain(field.apply(property));
        }
        Object expected = valueIsField ? Values.plain(field.apply((String) value)) : Values.plain(value);
        if (actual instanceof Collection) {
            // a path through a multi-select field: as a join would, any of its rows may match
            for (Object one : (Collection<?>) actual) {
                if (self(Values.plain(one), expected, field)) {
                    return true;
                }
            }
            return false;
        }
        return self(actual, expected, field);
    }

    /** An empty field equals 0, as the platform stores an empty reference or number. */
    private static boolean same(Object actual, Object expected) {
        return Values.same(actual, expected) || actual == null && expected instanceof Number && Values.same(expected, 0);
    }

    private boolean self(Object actual, Object expected, Function<String, Object> field) {
        switch (cp) {
            case "=":
            case "==":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case ">":
                return actual != null && expected != null && Values.compare(actual, expected) > 0;
            case ">=":
                return actual != null && expected != null && Values.compare(actual, expected) >= 0;
            case "<":
                return actual != null && expected != null && Values.compare(actual, expected) < 0;
            case "<=":
                return actual != null && expected != null && Values.compare(actual, expected) <= 0;
            case "in":
                return in(actual, expected);
            case "not in":
                return !in(actual, expected);
            case "like":
                return like(actual, expected);
            case "not like":
                return !like(actual, expected);
            case "is null":
                return actual == null || "".equals(actual.toString().trim()) || Values.isEmptyId(actual);
            case "is not null":
                return !(actual == null || "".equals(actual.toString().trim()) || Values.isEmptyId(actual));
            case "ftlike":
                for (String p : property.split(",")) {
                    Object v = Values.plain(field.apply(p));
                    if (v != null && expected != null && v.toString().toLowerCase().contains(expected.toString().toLowerCase())) {
                        return true;
                    }
                }
                return false;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static boolean in(Object actual, Object values) {
        for (Object v : items(values)) {
            if (Values.same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<?> items(Object values) {
        if (values instanceof Collection) {
            return (Collection<?>) values;
        }
        if (values instanceof Object[]) {
            return Arrays.asList((Object[]) values);
        }
        if (values instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long v : (long[]) values) {
                list.add(v);
            }
            return list;
        }
        return Collections.singletonList(values);
    }

    private static boolean like(Object actual, Object pattern) {
        if (actual == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return actual.toString().matches(regex.toString());
    }

    /** The filter as text, to hand to another page. */
    public String toSerializedString() {
        return toString();
    }

    /** ftlike already matches what contains the text, which is all the hint the code gives asks for. */
    public void setQFilterHint(QFilterHint hint) {
    }

    /** The filter as SQL: texts and dates quoted, a list in parentheses; the code puts it in its own SQL. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp);
        if ("in".equals(cp) || "not in".equals(cp)) {
            List<String> items = new ArrayList<>();
            for (Object v : items(value)) {
                items.add(sql(v));
            }
            s.append(" (").append(items.isEmpty() ? "null" : String.join(", ", items)).append(')');
        } else if (!cp.startsWith("is")) {
            s.append(' ').append(valueIsField ? value : sql(value));
        }
        for (Object[] nest : nests) {
            s.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return s.toString();
    }

    private static String sql(Object value) {
        Object v = Values.plain(value);
        if (v == null || v instanceof Number) {
            return String.valueOf(v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof java.util.Date) {
            v = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v);
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
