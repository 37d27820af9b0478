// Stand-in for the platform class kd.bos.util.CollectionUtils: checks for empty collections.
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
