package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.util.Constants;

/**
 * The analytics receiver (events and the SDK's self-log records): POST
 * {base}datareceiver/receive/v1/api and its debug path. The body is a JSON array of events; each
 * event with a properties object must carry properties._si, the HMAC-MD5 of its signed fields under
 * the shared secret. A batch
 * whose events all check out is kept and answered {"status":0}; any other is refused with 400.
 */
public final class EventReceiver implements HttpHandler {

    public static final String PATH = "/datareceiver/receive/v1/";

    private final List<Batch> batches = new ArrayList<>();

    /** One accepted request. */
    public static final class Batch {
        public final String path;
        public final List<JSONObject> events;

        Batch(String path, List<JSONObject> events) {
            this.path = path;
            this.events = events;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !(path.equals(PATH + "api") || path.equals(PATH + "debug"))) {
                status = 404;
                answer = "{\"code\":404,\"msg\":\"not found\"}";
            } else {
                JSONArray array = new JSONArray(read(exchange.getRequestBody()));
                List<JSONObject> events = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject event = array.getJSONObject(i);
                    if (!signatureMatches(event)) {
                        throw new IllegalArgumentException("bad signature: " + event.optString("_event_id"));
                    }
                    events.add(event);
                }
                synchronized (this) {
                    batches.add(new Batch(path, events));
                    notifyAll();
                }
                status = 200;
                answer = "{\"status\":0}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"code\":400,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        send(exchange, status, answer);
    }

    /**
     * _si over "_account_id=..&_appkey=..&_distinct_id=..&_event_id=..&_event_name=..&_session_id=..
     * &_tenant_id=..&_ts=..&_visitor_id=..", empty fields left out except _ts.
     */
    static boolean signatureMatches(JSONObject event) throws Exception {
        JSONObject properties = event.optJSONObject("properties");
        if (properties == null) {
            return true; // only events with a properties object carry a signature
        }
        String si = properties.optString("_si");
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"_account_id", "_appkey", "_distinct_id", "_event_id", "_event_name", "_session_id", "_tenant_id"}) {
            String value = event.optString(key);
            if (!value.isEmpty()) {
                text.append(key).append('=').append(value).append('&');
            }
        }
        text.append("_ts=").append(event.optLong("_ts")).append('&');
        if (!event.optString("_visitor_id").isEmpty()) {
            text.append("_visitor_id=").append(event.optString("_visitor_id"));
        }
        return sign(text.toString()).equalsIgnoreCase(si);
    }

    /**
     * Hex HMAC-MD5 of text under the shared secret.
     */
    static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(Constants.APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Answers the exchange with status and the JSON text answer.
     */
    static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public synchronized List<Batch> batches() {
        return new ArrayList<>(batches);
    }

    /**
     * Every kept event named name (records without a name: their _type), in arrival order.
     */
    public synchronized List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (Batch batch : batches) {
            for (JSONObject event : batch.events) {
                if (name.equals(event.optString("_event_name", event.optString("_type")))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /**
     * Waits up to timeoutMillis for at least count kept events named name, and returns them.
     */
    public synchronized List<JSONObject> await(String name, int count, long timeoutMillis) throws InterruptedException {
        // Counted in waits, not read from the clock, which Robolectric may hold still.
        List<JSONObject> found = events(name);
        for (long waited = 0; found.size() < count && waited < timeoutMillis; waited += 50) {
            wait(50);
            found = events(name);
        }
        return found;
    }
}
