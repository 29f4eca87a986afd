package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Freshdesk tickets API (app.core.FreshdeskApi), mounted at /api/v2/tickets under the
 * `freshdesk.url` base. A POST must carry Basic auth with the configured API key as user name
 * (else 401) and a multipart/form-data body (else 400); its fields and attachments are parsed.
 * An email that is no valid address answers 400 with Freshdesk's validation error
 * ({"errors":[{"field":"email","code":"invalid_value"}]}); otherwise the ticket is kept and
 * answered 201 with its JSON. Another path: 404; another method: 405.
 */
public class FreshdeskHandler implements HttpHandler {

    public static final String PATH = "/api/v2/tickets";

    /** The placeholder API key in the app's resources (freshdesk_api_key). */
    public static final String DEFAULT_API_KEY = "FRESHDESK_API_KEY";

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** One uploaded file. */
    public static class Attachment {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Attachment(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One accepted ticket: its form fields in order (repeated names keep every value) and files. */
    public static class Ticket {
        public final int id;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final List<Attachment> attachments = new ArrayList<>();

        Ticket(int id) {
            this.id = id;
        }

        /** The first value of the field, or null. */
        public String field(String name) {
            List<String> values = fields.get(name);
            return values == null ? null : values.get(0);
        }

        public List<String> fields(String name) {
            return fields.getOrDefault(name, Collections.emptyList());
        }
    }

    /** The key a request's Basic auth user name must equal. */
    public volatile String apiKey = DEFAULT_API_KEY;

    private final List<Ticket> tickets = new ArrayList<>();

    public synchronized List<Ticket> getTickets() {
        return new ArrayList<>(tickets);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, new JSONObject().put("message", "Not found"));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, new JSONObject().put("message", "POST only"));
                return;
            }
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, new JSONObject().put("code", "invalid_credentials")
                        .put("message", "You have to be logged in to perform this action."));
                return;
            }
            Ticket ticket;
            synchronized (this) {
                ticket = new Ticket(tickets.size() + 1);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            // Freshdesk also accepts application/json bodies and answers 415 to other content
            // types; this handler answers 400 to every body that is not multipart, JSON included.
            if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
                send(exchange, 400, validationError("Content-Type", "invalid_value"));
                return;
            }
            parse(exchange.getRequestBody().readAllBytes(), boundary.group(1), ticket);
            String email = ticket.field("email");
            if (email != null && !EMAIL.matcher(email).matches()) {
                send(exchange, 400, validationError("email", "invalid_value"));
                return;
            }
            synchronized (this) {
                tickets.add(ticket);
            }
            send(exchange, 201, toJson(ticket));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            return colon >= 0 && credentials.substring(0, colon).equals(apiKey);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Splits the body at the boundary; each part's Content-Disposition names a field, or a file
     * when it has a filename.
     */
    private static void parse(byte[] body, String boundary, Ticket ticket) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) {
                continue;
            }
            String name = null, fileName = null, contentType = null;
            for (String header : part.substring(0, split).trim().split("\r\n")) {
                String lower = header.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = PARAM.matcher(header);
                    while (m.find()) {
                        if (m.group(1).equals("name")) {
                            name = m.group(2);
                        } else if (m.group(1).equals("filename")) {
                            fileName = m.group(2);
                        }
                    }
                } else if (lower.startsWith("content-type:")) {
                    contentType = header.substring(13).trim();
                }
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                ticket.attachments.add(new Attachment(fileName, contentType, content));
            } else if (name != null) {
                ticket.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static JSONObject toJson(Ticket ticket) throws JSONException {
        JSONObject json = new JSONObject().put("id", ticket.id);
        for (Map.Entry<String, List<String>> field : ticket.fields.entrySet()) {
            if (field.getKey().equals("tags[]")) {
                json.put("tags", new JSONArray(field.getValue()));
            } else {
                // Every field goes out as its first string value, so numeric fields such as
                // priority come back as strings where Freshdesk returns numbers.
                json.put(field.getKey(), field.getValue().get(0));
            }
        }
        JSONArray files = new JSONArray();
        for (Attachment a : ticket.attachments) {
            files.put(new JSONObject().put("name", a.fileName).put("content_type", a.contentType).put("size", a.data.length));
        }
        return json.put("attachments", files);
    }

    private static JSONObject validationError(String field, String code) throws JSONException {
        return new JSONObject().put("description", "Validation failed").put("errors", new JSONArray()
                .put(new JSONObject().put("field", field).put("message", "Invalid value").put("code", code)));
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
