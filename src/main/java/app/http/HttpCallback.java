package app.http;

/**
 * Result of HttpClient.enqueue, called on a worker thread.
 */
public interface HttpCallback {

    /** A 2xx answer. */
    void onResponse(HttpRequest request, HttpResponse response);

    /** Another status, or no answer at all (the response then holds the exception). */
    void onError(HttpRequest request, HttpResponse response);
}
