package com.iflytek.common.util;

import java.util.Map;

/**
 * Null-safe helpers for maps.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /**
     * True when the map is null or has no entries.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
