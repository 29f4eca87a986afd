package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The licence store server (the `store.url` base): form POSTs to play_billing/query_lifetime and
 * play_billing/query_subscription are always refused (nothing is active, nothing paused), and
 * order/track_purchase answers a new track id. Every request is kept, path and form fields, for
 * tests to read. Other paths get 404, other methods 405, both with the store's error JSON.
 */
public class LicenseStoreHandler implements HttpHandler {

    /** One request as received: the path under the handler's context, the API version, the form. */
    public static class StoreRequest {
        public final String path;
        public final String apiVersion;
        public final Map<String, String> form;

        StoreRequest(String path, String apiVersion, Map<String, String> form) {
            this.path = path;
            this.apiVersion = apiVersion;
            this.form = form;
        }
    }

    private final List<StoreRequest> requests = new ArrayList<>();

    public synchronized List<StoreRequest> getRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error(405, "POST only"));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(new StoreRequest(path, exchange.getRequestHeaders().getFirst("X-Think-API-Version"), parseForm(body)));
            }
            JSONObject reply = new JSONObject();
            // The form is kept but never read for the reply: every query gets the same inactive,
            // never-paused answer with both times at 0, whereas a real licence store answers for
            // the purchase named in the request.
            switch (path) {
                case "/play_billing/query_lifetime":
                    reply.put("is_active", false);
                    break;
                case "/play_billing/query_subscription":
                    reply.put("start_time_millis", 0L).put("expiry_time_millis", 0L)
                            .put("is_active", false).put("is_paused", false);
                    break;
                case "/order/track_purchase":
                    reply.put("track_id", UUID.randomUUID().toString());
                    break;
                default:
                    send(exchange, 404, error(404, "Unknown path " + path));
                    return;
            }
            send(exchange, 200, reply);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error", message);
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
