/*
 * Never instantiated, since the constructor is private; it only namespaces ResultCallback, which
 * reports a call's outcome.
 */
package app.messaging;

/**
 * A channel of method calls; its callers use the reply callback only.
 */
public final class MethodChannel {
    private MethodChannel() {
    }

    /**
     * Receives the outcome of a method call: a result, or an error.
     */
    public interface ResultCallback {
        void success(Object result);

        void error(String code, String message, Object details);
    }
}
