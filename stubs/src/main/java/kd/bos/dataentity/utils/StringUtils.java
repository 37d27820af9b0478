// Stand-in for the platform class kd.bos.dataentity.utils.StringUtils: checks for empty text.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** A value is blank when it is null or its text is only white space. */
    public static boolean isBlank(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object o) {
        return !isBlank(o);
    }

    /** The text after the first separator; "" when there is none. */
    public static String substringAfter(String s, String separator) {
        return org.apache.commons.lang3.StringUtils.substringAfter(s, separator);
    }
}
