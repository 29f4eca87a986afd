package app.util;

import java.util.Map;
import java.util.Objects;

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

    public static boolean isValid(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Copies every key of source into target, replacing keys target already has.
     */
    public static void mergeJson(JSONObject target, JSONObject source) throws org.json.JSONException {
        java.util.Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}
