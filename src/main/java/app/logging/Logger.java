/*
 * Defines the six core logging calls that implementations supply, plus default alias methods that
 * forward to them, so one implementation serves callers that use different names.
 */
package app.logging;

public interface Logger {
    public void errorWithThrowable(String tag, String message, Throwable throwable);

    public void logThrowable(Throwable e);

    public void error(String tag, String message);

    public void logException(Exception e);

    public void warn(String tag, String message);

    public void debug(String tag, String message);

    // The analytics SDK's callers use these other names for the same calls.

    default void log(String tag, String message) {
        // log, info, logInfo and logDebug all forward to debug, so they share its output level.
        debug(tag, message);
    }

    default void info(String tag, String message) {
        debug(tag, message);
    }

    default void logInfo(String tag, String message) {
        debug(tag, message);
    }

    default void logDebug(String tag, String message) {
        debug(tag, message);
    }

    default void logMessage(String tag, String message) {
        // logMessage and logError map to error level, not debug.
        error(tag, message);
    }

    default void logError(String tag, String message) {
        error(tag, message);
    }

    default void logWarning(String tag, String message) {
        warn(tag, message);
    }

    default void error(Throwable e) {
        // This overload is chosen when error receives a Throwable, and it routes to logThrowable
        // rather than to the tagged error method.
        logThrowable(e);
    }

    default void report(Exception e) {
        logException(e);
    }

    default void reportException(Exception e) {
        logException(e);
    }

    default void logException(String tag, String message, Throwable throwable) {
        errorWithThrowable(tag, message, throwable);
    }
}
