/*
 * Unchecked error carrying a code and details beside its message; only app.messaging code can
 * construct it.
 */
package app.messaging;

public class MessageException extends RuntimeException {
    public final String code;
    public final Object details;

    MessageException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
