/*
 * Singleton codec that turns values into JSON text bytes and parses such bytes back, with null
 * mapping to null in both directions.
 */
package app.messaging;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonMessageCodec implements MessageCodec<Object> {
    public static final JsonMessageCodec INSTANCE = new JsonMessageCodec();

    private JsonMessageCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        } else {
            message = JSONUtil.wrap(message);
            // After wrapping, a String is quoted as a JSON string literal, so hi is sent with
            // surrounding quotes; other values are encoded through toString.
            return message instanceof String ? StringCodecs.INSTANCE.encode(JSONObject.quote((String)message)) : StringCodecs.INSTANCE.encode(message.toString());
        }
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        } else {
            try {
                String string = StringCodecs.INSTANCE.decode(message);
                JSONTokener tokener = new JSONTokener(string);
                Object value = tokener.nextValue();
                // Exactly one JSON value is accepted. Input like 1 2 parses 1, finds more text and
                // throws IllegalArgumentException, as JSON syntax errors also do.
                if (tokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                } else {
                    return value;
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
        }
    }
}
