package ii;

/**
 * Activity attach and detach callbacks, with a separate pair for config-change detach and
 * reattach.
 */
public interface a_2 {

    void onAttachedToActivity(c binding);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(c binding);
}
