/*
 * Accessors for the attached activity and its lifecycle, plus methods taking activity-result,
 * permission-result and new-intent listener types, and a nested interface for listeners that
 * receive saved-state bundles.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.os.Bundle;

import app.messaging.ActivityResultListener;
import app.messaging.NewIntentListener;
import app.messaging.RequestPermissionsResultListener;

/**
 * The binding handed to ActivityAware on attach and reattach. It exposes the activity and its
 * lifecycle.
 */
public interface ActivityPluginBinding {
    Activity getActivity();

    /**
     * Declared as Object, so callers must cast it to the lifecycle type they expect.
     */
    Object getLifecycle();

    void a(ActivityResultListener listener);

    void b(RequestPermissionsResultListener listener);

    void c(ActivityResultListener listener);

    void d(NewIntentListener listener);

    void e(RequestPermissionsResultListener listener);

    interface OnSaveInstanceStateListener {
        void d(Bundle bundle);

        void e(Bundle bundle);
    }
}
