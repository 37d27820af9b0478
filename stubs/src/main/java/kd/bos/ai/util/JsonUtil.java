// Stand-in for the platform class kd.bos.ai.util.JsonUtil: JSON text to and from objects, through fastjson.
package kd.bos.ai.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String encodeToString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T decodeFromString(String text, Class<T> type) {
        return text == null ? null : JSON.parseObject(text, type);
    }
}
