package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The push server (pushuser.UserInfoSender), mounted at /push: POST /push/register with a form
 * holding a token answers 200 {"uid": new uid} and keeps the user; POST /push/update with the
 * token and a uid it gave answers 200 {"uid": uid} and replaces the user's fields. No token:
 * 400; an unknown uid: 404; another path: 404; another method: 405. Every request's path and form
 * is kept.
 */
public class PushHandler implements HttpHandler {

    /**
     * One request as received.
     */
    public static class Received {
        public final String path;
        public final Map<String, String> form;

        Received(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    private final List<Received> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();

    public synchronized List<Received> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * uid → the fields last registered or updated.
     */
    public synchronized Map<String, Map<String, String>> getUsers() {
        return new LinkedHashMap<>(users);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int code;
            String uid = form.get("uid");
            synchronized (this) {
                requests.add(new Received(path, form));
                if (!path.endsWith("/push/register") && !path.endsWith("/push/update")) {
                    code = 404;
                } else if (form.get("token") == null || form.get("token").isEmpty()) {
                    code = 400;
                } else if (path.endsWith("/push/register")) {
                    uid = UUID.randomUUID().toString();
                    users.put(uid, form);
                    code = 200;
                } else if (uid == null || !users.containsKey(uid)) {
                    code = 404;
                } else {
                    users.put(uid, form);
                    code = 200;
                }
            }
            if (code != 200) {
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            byte[] body = new JSONObject().put("uid", uid).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
