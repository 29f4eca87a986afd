/*
 * A static pass-through to org.json's JSONObject.wrap; the private constructor keeps the class
 * from being instantiated.
 */
package app.messaging;

import org.json.JSONObject;

/**
 * Makes a Java value fit for org.json: null becomes JSONObject.NULL, maps and collections become
 * JSONObject and JSONArray.
 */
public final class JSONUtil {
    private JSONUtil() {
    }

    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }
}
