/*
 * Holds one shared instance whose info method writes each message to a Logcat logger under the
 * fixed tag "LogManager".
 */
package app.logging;

/**
 * Log of the network helpers (net.HttpGetRequest), written through a Logcat logger.
 */
public final class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    private final Logger logger = new LogcatLogger(true);

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void info(String message) {
        logger.info("LogManager", message);
    }
}
