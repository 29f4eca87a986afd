/*
 * Operations that pass on an activity's results, permission results and new intents, and that
 * attach an activity supplied through an ExclusiveAppComponent together with its androidx
 * Lifecycle.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

/**
 * Activity-level callbacks carrying results, permission results, intents and saved-state bundles.
 */
public interface ActivityControlSurface {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void d(Bundle bundle);

    void e(Bundle bundle);

    void f();

    void attachToActivity(io.flutter.embedding.android.ExclusiveAppComponent<Activity> activityProvider, Lifecycle lifecycle);

    void i();

    void j();

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
