/*
 * Holds an HTTP status code and body text produced by HttpGetRequest.execute; the body may be
 * null.
 */
package net;

public class HttpResponse {
    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }
}
