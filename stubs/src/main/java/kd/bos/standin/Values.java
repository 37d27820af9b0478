// The stand-in's own: conversions between the value kinds that rows hold.
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * Converts values to the form a field keeps, by its property. References become Long ids where the
 * value is numeric, declared kinds go through toDecimal, toDate, toLong or toBoolean, and untyped
 * Integer or Short widen to Long. plain reduces rows to their id and locale strings to their text
 * before compare, which puts null first and then compares as booleans, dates, numbers or text, in
 * that order of precedence; same treats two nulls as equal.
 */
public final class Values {

    private Values() {
    }

    /** A value as the field keeps it: ids as Long, decimals as BigDecimal, dates as Date. */
    public static Object convert(DynamicProperty prop, Object v) {
        if (v == null) {
            return null;
        }
        if (prop instanceof BasedataProp) {
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String && ((String) v).matches("-?\\d+")) {
                return Long.valueOf((String) v);
            }
            return v;
        }
        String kind = prop == null ? null : prop.getKind();
        if (kind == null) {
            return v instanceof Integer || v instanceof Short ? Long.valueOf(((Number) v).longValue()) : v;
        }
        switch (kind) {
            case "decimal":
                return toDecimal(v);
            case "date":
                return toDate(v);
            case "long":
                return toLong(v);
            case "int":
                return (int) toLong(v);
            case "boolean":
                return toBoolean(v);
            case "string":
                return v instanceof ILocaleString ? v : v.toString();
            default:
                return v;
        }
    }

    public static boolean isEmptyId(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L);
    }

    public static long toLong(Object v) {
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof DynamicObject) {
            return toDecimal(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        return new BigDecimal(v.toString().trim());
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    /** The value a filter compares: a row's id for a row, the text of a locale string. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    /** Compares two plain values: numbers by value, dates by time, booleans with 1 and 0, else as text. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toDecimal(a).compareTo(toDecimal(b));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean same(Object a, Object b) {
        if (plain(a) == null || plain(b) == null) {
            return plain(a) == plain(b);
        }
        return compare(a, b) == 0;
    }
}
