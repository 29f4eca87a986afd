/*
 * A callback with a single onDetach method that takes no arguments.
 */
package app.messaging;

public interface DetachListener {
    public void onDetach();
}
