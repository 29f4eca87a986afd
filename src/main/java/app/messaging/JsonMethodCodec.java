/*
 * Singleton that encodes method calls as JSON objects with method and args keys, and results as
 * JSON arrays, reusing JsonMessageCodec for the conversion between text and bytes. A success
 * envelope is a one-element array; an error envelope holds code, message and details, optionally
 * followed by a stack trace. decodeEnvelope returns the value of a success and throws
 * MessageException for an error, so callers receive remote errors as exceptions.
 */
package app.messaging;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMethodCodec implements MethodCodec {
    public static final JsonMethodCodec INSTANCE = new JsonMethodCodec();

    private JsonMethodCodec() {
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer methodCall) {
        try {
            Object decoded = JsonMessageCodec.INSTANCE.decodeMessage(methodCall);
            if (decoded instanceof JSONObject) {
                JSONObject json = (JSONObject)decoded;
                // get throws JSONException when method is missing, which is reported as
                // IllegalArgumentException; a missing or JSON null args becomes null.
                Object method = json.get("method");
                Object arguments = this.unwrapNull(json.opt("args"));
                if (method instanceof String) {
                    return new MethodCall((String)method, arguments);
                }
            }

            // Anything other than an object with a string method, such as a bare array, ends here.
            throw new IllegalArgumentException("Invalid method call: " + decoded);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return JsonMessageCodec.INSTANCE.encodeMessage((new JSONArray()).put(JSONUtil.wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelopeWithStacktrace(String errorCode, String errorMessage, Object errorDetails, String errorStacktrace) {
        return JsonMessageCodec.INSTANCE.encodeMessage((new JSONArray()).put(errorCode).put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails)).put(JSONUtil.wrap(errorStacktrace)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return JsonMessageCodec.INSTANCE.encodeMessage((new JSONArray()).put(errorCode).put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails)));
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        try {
            Object json = JsonMessageCodec.INSTANCE.decodeMessage(envelope);
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray)json;
                // For example, [42] decodes to 42 and [null] decodes to null.
                if (array.length() == 1) {
                    return this.unwrapNull(array.opt(0));
                }

                // A three-element array needs a string code and a null or string message to become
                // a MessageException; any other length or shape falls through to
                // IllegalArgumentException.
                if (array.length() == 3) {
                    Object code = array.get(0);
                    Object message = this.unwrapNull(array.opt(1));
                    Object details = this.unwrapNull(array.opt(2));
                    if (code instanceof String && (message == null || message instanceof String)) {
                        // MessageException is not a JSONException, so the catch below does not
                        // intercept it and it reaches the caller.
                        throw new MessageException((String)code, (String)message, details);
                    }
                }
            }

            throw new IllegalArgumentException("Invalid envelope: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", methodCall.method);
            json.put("args", JSONUtil.wrap(methodCall.arguments));
            return JsonMessageCodec.INSTANCE.encodeMessage(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    Object unwrapNull(Object value) {
        // Maps org.json's NULL sentinel to Java null, so callers see null instead of
        // JSONObject.NULL.
        return value == JSONObject.NULL ? null : value;
    }
}
