/*
 * Performs one blocking HTTPS GET. The constructor fixes the URL and the query parameters, and
 * addHeader collects headers, returning this for chaining. execute builds the final URL, sends the
 * headers and reads the whole body as UTF-8. It returns the body with the status code as an
 * HttpResponse. Add headers before calling execute. The URL must be https, because the connection
 * is cast to HttpsURLConnection.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logging.LogManager;

public class HttpGetRequest {
    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value with &, in the map's iteration order. Only values are URL-encoded
     * as UTF-8, so a space becomes +, and a null value gives key=. The map must not be null.
     */
    private String buildQuery(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> entry = iterator.next();
        builder.append(entry.getKey());
        builder.append("=");
        builder.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry2 = iterator.next();
            builder.append("&");
            builder.append(entry2.getKey());
            builder.append("=");
            builder.append(entry2.getValue() != null ? URLEncoder.encode(entry2.getValue(), "UTF-8") : "");
        }
        return builder.toString();
    }

    private String appendQuery(String baseUrl, Map<String, String> map) throws UnsupportedEncodingException {
        String queryStr = buildQuery(map);
        if (queryStr.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl.contains("?")) {
            // With base /p?a=1 and query b=2 the result is /p?a=1&b=2. A base that already ends in
            // & gets no second &.
            return baseUrl + (!baseUrl.endsWith("&") ? "&" + queryStr : queryStr);
        }
        return baseUrl + "?" + queryStr;
    }

    /**
     * Reads 8192-char chunks until end of stream and decodes them as UTF-8.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder sb = new StringBuilder();
        while (true) {
            int read = reader.read(buffer);
            if (read == -1) {
                break;
            }
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    public HttpResponse execute() throws IOException {
        String body = null;
        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        int responseCode;
        try {
            String mUrl = appendQuery(this.url, this.params);
            // The logged URL includes every query value.
            LogManager.getInstance().info("GET Request URL: " + mUrl);
            connection = (HttpsURLConnection) new URL(mUrl).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> next = it.next();
                connection.addRequestProperty(next.getKey(), next.getValue());
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            // HttpURLConnection throws IOException here for error statuses such as 404. Those
            // statuses reach the caller as exceptions, not as an HttpResponse.
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                body = readStream(inputStream);
            }
        } catch (Throwable th) {
            // On any failure the stream and connection are released before the same exception is
            // rethrown.
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        // The connection is non-null here because openConnection succeeded.
        connection.disconnect();
        return new HttpResponse(responseCode, body);
    }

    public HttpGetRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}
