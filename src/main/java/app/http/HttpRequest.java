/*
 * Holds the url, timeout, body and optional signature of one request. Each setter returns this so
 * calls chain, and HttpClient reads the values back through the getters. Nothing is checked when a
 * value is set.
 */
package app.http;

/**
 * A JSON POST request, built fluently: HttpRequest.create().url(u).timeout(ms).body(json).
 */
public final class HttpRequest {

    private String url;
    /**
     * Stays 0 unless timeout is called, which HttpURLConnection treats as no limit.
     */
    private int timeout;
    private String body;
    private String signature;

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public HttpRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpRequest body(String body) {
        this.body = body;
        return this;
    }

    /**
     * The request's HMAC-MD5 signature, sent in the "sign" header.
     */
    public HttpRequest signature(String signature) {
        this.signature = signature;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getBody() {
        return body;
    }

    public String getSignature() {
        return signature;
    }
}
