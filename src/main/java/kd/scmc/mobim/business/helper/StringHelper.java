package kd.scmc.mobim.business.helper;

/**
 * 字符串助手类
 */
public class StringHelper {

    /**
     * Keeps at most the first maxLength characters. A null text stays null.
     */
    public static String subString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
