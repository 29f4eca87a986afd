/*
 * Callbacks for an object that follows an Android activity: attach and full detach, plus a detach
 * and reattach pair around configuration changes.
 */
package io.flutter.embedding.engine.plugins.activity;

/**
 * Activity attach and detach callbacks, with a separate pair for config-change detach and
 * reattach.
 */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);
}
