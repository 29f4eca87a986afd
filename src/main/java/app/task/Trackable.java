/*
 * Lets TaskRegistry ask an object, by id, whether it is still running.
 */
package app.task;

public interface Trackable {
    boolean isRunning();
}
