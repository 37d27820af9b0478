/*
 * Null-safe map emptiness checks: a null map counts as empty, like one without entries.
 */
package kd.scmc.mobim.common.utils;

import java.util.Map;

/**
 * Map 工具类
 */
public class MapUtils {

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return !isEmptyMap(map);
    }
}
