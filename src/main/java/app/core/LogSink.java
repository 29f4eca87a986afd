/*
 * Output backend for TagLogger: configure applies a LogConfig, setLevel changes filtering, and
 * every other method writes one entry.
 */
package app.core;

public interface LogSink {
    void configure(LogConfig config);
    void info(String s);
    void error(String message);
    void errorThrowable(Throwable e);
    void debug(String s);
    void verbose(String message);
    void warn(String message);
    void warnThrowable(Throwable e);
    void errorWithThrowable(String s, Throwable e);
    void warnWithThrowable(String s, Throwable e);
    void setLevel(int level);
}
