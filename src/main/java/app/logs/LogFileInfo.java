/*
 * Holds a log file's display name and path as public fields.
 */
package app.logs;

public class LogFileInfo {
    public String name;
    public String path;

    public LogFileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
