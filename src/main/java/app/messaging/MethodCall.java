/*
 * Immutable method name plus arguments, with key lookups that accept either a Map or a JSONObject
 * as the holder of the arguments.
 */
package app.messaging;

import java.util.Map;

import org.json.JSONObject;

/**
 * A call of a named method with its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under the key, for Map or JSONObject arguments; null when there are none.
     *
     * @throws ClassCastException when the arguments are neither a Map nor a JSONObject
     */
    @SuppressWarnings("unchecked")
    public <T> T getArgument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            // The cast is unchecked, so a wrong T is not caught here; it fails with
            // ClassCastException where the caller assigns the result. A missing key and a key
            // mapped to null both give null.
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            // opt gives null for a missing key, but JSONObject.NULL for a key stored as null.
            return (T) ((JSONObject) arguments).opt(key);
        }
        throw new ClassCastException();
    }

    /**
     * Whether the arguments hold the key; the same cases as {@link #getArgument(String)}.
     */
    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        } else if (arguments instanceof Map) {
            // Unlike getArgument, this tells a null-valued key from a missing one, because
            // containsKey is true for the former.
            return ((Map<?, ?>) arguments).containsKey(key);
        } else if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        }
        throw new ClassCastException();
    }
}
