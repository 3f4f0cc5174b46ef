/*
 * Small null-tolerant checks: null, empty and whitespace-only strings count as empty, a null map
 * counts as empty, and lookups fall back to a default.
 */
package util;

import java.util.Map;

/**
 * Null-safe checks on strings and maps.
 */
public final class DataUtils {

    private DataUtils() {
    }

    public static boolean isEmptyString(String s) {
        // The string is trimmed first, so "  " also counts as empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmptyString(String s) {
        return !isEmptyString(s);
    }

    public static boolean isAnyNotEmpty(String... values) {
        // A null array, or no arguments at all, gives false.
        if (values != null) {
            for (String value : values) {
                if (isNotEmptyString(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmptyMap(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map map) {
        return !isEmptyMap(map);
    }

    public static Object getOrDefault(Map map, Object key, Object defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        // A key mapped to null also gives the default, so a missing key and a null value look the
        // same.
        return value != null ? value : defaultValue;
    }
}
