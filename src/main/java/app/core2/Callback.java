/*
 * A pair of start and stop hooks held by CallbackRegistry.
 */
package app.core2;

public interface Callback {
    void onStart();

    void onStop();
}
