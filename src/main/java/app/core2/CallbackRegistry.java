/*
 * Process-wide singleton holding at most one Callback. Setting a new one replaces the old, and
 * getCallback returns null until one is set.
 */
package app.core2;

public class CallbackRegistry {
    private static volatile CallbackRegistry instance;
    private volatile Callback callback = null;

    private CallbackRegistry() {

    }

    public static CallbackRegistry getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }
        }

        return instance;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
