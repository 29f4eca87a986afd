package app.logging;

/**
 * Logging contract; each implementation decides which tags and severities actually reach output.
 */
public interface Logger {
    public void errorWithThrowable(String tag, String message, Throwable throwable);

    public void logThrowable(Throwable e);

    public void error(String tag, String message);

    public void logException(Exception e);

    public void warn(String tag, String message);

    public void debug(String tag, String message);
}
