// Stand-in for the platform class kd.bos.dataentity.serialization.SerializationUtils: JSON text through fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return text == null ? null : JSON.parseObject(text, type);
    }

    /** A JSON array of the given type's items. */
    public static <T> List<T> fromJsonStringToList(String text, Class<T> type) {
        return text == null ? null : JSON.parseArray(text, type);
    }
}
