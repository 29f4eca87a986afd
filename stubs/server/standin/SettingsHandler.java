package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The analytics SDK's remote settings server, at the "rule.url" path: a POST of {"_appkey":...}
 * is kept with its arrival time and answered {"data": settings} with the settings it holds ({}
 * until a test holds some); anything else gets 400.
 */
public final class SettingsHandler implements HttpHandler {

    public static final String PATH = "/rule/config/global/info";

    private JSONObject settings = new JSONObject();
    private final List<Request> requests = new ArrayList<>();

    /** One kept request. */
    public static final class Request {
        public final JSONObject body;
        /** Arrival, in System.nanoTime() milliseconds. */
        public final long millis;

        Request(JSONObject body, long millis) {
            this.body = body;
            this.millis = millis;
        }
    }

    public synchronized void hold(JSONObject settings) {
        this.settings = settings;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        String answer = "{\"code\":400}";
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject body = new JSONObject(EventReceiver.read(exchange.getRequestBody()));
                synchronized (this) {
                    requests.add(new Request(body, System.nanoTime() / 1000000));
                    answer = new JSONObject().put("data", settings).toString();
                }
                status = 200;
            }
        } catch (Exception e) {
            answer = "{\"code\":400,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        EventReceiver.send(exchange, status, answer);
    }
}
