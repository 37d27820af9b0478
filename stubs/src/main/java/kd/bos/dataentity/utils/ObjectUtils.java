// Stand-in for the platform class kd.bos.dataentity.utils.ObjectUtils: checks on values.
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** Null or an empty text. */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof CharSequence && ((CharSequence) value).length() == 0;
    }
}
