package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The analytics SDK's attribution server: POST {base}receiver/api/sdk/attr with the request's
 * HMAC-MD5 signature in the "sign" header, over "_appkey=..&_distinct_id=..&_distinct_id_type=..&
 * _ts=.." (the distinct id fields only when the body has them) under the shared secret. A request
 * whose signature checks out is kept and answered from what the server holds: a failure status
 * {"status":S}, else the attribution {"status":0,"data":{"user_data":...}}, else (until a test
 * holds one) the pending status {"status":3}. Any other request is refused with 400.
 */
public final class AttributionHandler implements HttpHandler {

    public static final String PATH = "/receiver/api/sdk/attr";
    public static final int PENDING = 3;

    private JSONObject userData;
    private int status;
    private final List<JSONObject> requests = new ArrayList<>();
    private int refused;

    /**
     * Answers with this attribution from now on (pending again when null).
     */
    public synchronized void hold(JSONObject userData) {
        this.userData = userData;
        this.status = 0;
    }

    /**
     * Answers with this failure status from now on.
     */
    public synchronized void holdStatus(int status) {
        this.status = status;
    }

    public synchronized List<JSONObject> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized int refused() {
        return refused;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 400;
        String answer;
        try {
            JSONObject body = new JSONObject(EventReceiver.read(exchange.getRequestBody()));
            StringBuilder text = new StringBuilder("_appkey=").append(body.optString("_appkey")).append('&');
            if (body.has("_distinct_id")) {
                text.append("_distinct_id=").append(body.getString("_distinct_id"))
                        .append("&_distinct_id_type=").append(body.optString("_distinct_id_type")).append('&');
            }
            text.append("_ts=").append(body.optString("_ts"));
            if (!"POST".equals(exchange.getRequestMethod())
                    || !EventReceiver.sign(text.toString()).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("sign"))) {
                throw new IllegalArgumentException("bad signature");
            }
            synchronized (this) {
                requests.add(body);
                JSONObject json = new JSONObject().put("status", status != 0 ? status : userData == null ? PENDING : 0);
                if (status == 0 && userData != null) {
                    json.put("data", new JSONObject().put("user_data", userData));
                }
                answer = json.toString();
            }
            code = 200;
        } catch (Exception e) {
            synchronized (this) {
                refused++;
            }
            answer = "{\"code\":400,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        EventReceiver.send(exchange, code, answer);
    }
}
