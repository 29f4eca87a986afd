/*
 * Runs each request on a shared cached thread pool. enqueue submits a task that calls execute and
 * then picks onResponse or onError by status. execute POSTs the JSON body with an optional "sign"
 * header and reads the answer. Any IO or runtime failure becomes a response with code -1 that
 * keeps the exception, so callbacks never see a thrown network error; they run on the pool thread.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on worker threads with HttpURLConnection (http and https) and hands each result
 * to its callback on that thread.
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * wait behind each other; every thread is named SE_HTTP.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> new Thread(r, "SE_HTTP"));

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpRequest request, HttpCallback callback) {
        executor.execute(() -> {
            HttpResponse response = execute(request);
            // Only 200 to 299 counts as success. For example, 204 goes to onResponse, while 304
            // and the -1 of a failed request go to onError.
            if (response.code() >= 200 && response.code() < 300) {
                callback.onResponse(request, response);
            } else {
                callback.onError(request, response);
            }
        });
    }

    private static HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // A timeout of 0, which is what a request gets when timeout is never called, makes
            // HttpURLConnection wait without limit.
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (request.getSignature() != null) {
                connection.setRequestProperty("sign", request.getSignature());
            }
            connection.setDoOutput(true);
            // A null body is sent as zero bytes, so the POST still writes a body.
            byte[] body = request.getBody() == null ? new byte[0] : request.getBody().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // For status 400 and up the text comes from the error stream, because getInputStream
            // would throw there. getErrorStream can be null, which gives a response without a
            // body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, in == null ? null : read(in), null);
        } catch (IOException | RuntimeException e) {
            // Checked and runtime failures alike become code -1; the exception is kept for
            // HttpResponse.errorMessage.
            return new HttpResponse(-1, null, e);
        } finally {
            // disconnect runs on every path, including failures, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
