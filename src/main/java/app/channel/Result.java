package app.channel;

/**
 * Reports a call's outcome as a success value or an error triple.
 */
public interface Result {
    void success(Object value);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
