/*
 * An immutable result of one HttpClient call, built only inside this package; errorMessage turns
 * any result into text for logs.
 */
package app.http;

/**
 * Status code and body of an answer, or the exception that stopped the request (code -1).
 */
public final class HttpResponse {

    private final int code;
    private final HttpResponseBody body;
    private final Exception error;

    HttpResponse(int code, String body, Exception error) {
        this.code = code;
        // A null body string leaves body() null, so callers must check it before calling string().
        this.body = body == null ? null : new HttpResponseBody(body);
        this.error = error;
    }

    public int code() {
        return code;
    }

    public HttpResponseBody body() {
        return body;
    }

    /**
     * A text for logs and retry records; never null, also for a null response.
     */
    public static String errorMessage(HttpResponse response) {
        if (response == null) {
            return "no response";
        }
        if (response.error != null) {
            return response.error.toString();
        }
        // For example, status 500 with body "oops" gives "http status 500: oops", and without a
        // body it gives "http status 500".
        return "http status " + response.code + (response.body == null ? "" : ": " + response.body.string());
    }
}
