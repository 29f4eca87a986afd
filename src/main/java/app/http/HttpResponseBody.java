/*
 * Wraps the decoded response text; string() returns it unchanged on every call.
 */
package app.http;

/**
 * The text of a response.
 */
public final class HttpResponseBody {

    private final String content;

    HttpResponseBody(String content) {
        this.content = content;
    }

    public String string() {
        return content;
    }
}
