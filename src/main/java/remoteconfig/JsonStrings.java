/*
 * Turns a value read through org.json into text, mapping JSON null to Java null.
 */
package remoteconfig;

import org.json.JSONObject;

/**
 * Text of a raw JSON value.
 */
class JsonStrings {
    /**
     * Null and JSONObject.NULL give null, a string is returned as is, any other value its JSON
     * text.
     */
    static String asString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Numbers and booleans give their toString text; for example, 3 gives "3".
        return value instanceof String ? (String) value : value.toString();
    }
}
