// Stand-in for another module's class kd.scmc.im.utils.IMStringUtils: joins texts into one message.
package kd.scmc.im.utils;

public class IMStringUtils {

    /** The text followed by each of the parts, nulls skipped. */
    public static String append(String text, Object[] parts) {
        StringBuilder s = new StringBuilder(text == null ? "" : text);
        if (parts != null) {
            for (Object p : parts) {
                if (p != null) {
                    s.append(p);
                }
            }
        }
        return s.toString();
    }
}
