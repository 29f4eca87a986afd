/*
 * Static null and emptiness predicates; every isEmpty treats null as empty.
 */
package app.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * Null and emptiness checks shared by the analytics SDK.
 */
public final class DataCheckUtils {

    private DataCheckUtils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String value) {
        // Checks length only, so " " is not empty.
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(JSONObject object) {
        // A JSONObject with no keys counts as empty, just like null.
        return object == null || object.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
