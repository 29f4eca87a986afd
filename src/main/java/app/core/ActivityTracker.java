/*
 * Passes Android activity lifecycle callbacks on to one optional listener, which stays null until
 * setListener is called, so events before then are dropped. Pause and resume also notify the
 * shared ForegroundTracker first. Save-instance-state events go nowhere, because the listener
 * interface has no method for them.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.lifecycle.ForegroundTracker;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Resolved once, when this tracker is constructed, so every later pause and resume talks to
     * the same instance.
     */
    private ForegroundTracker tracker = ForegroundTracker.getInstance();
    private ActivityListener listener;

    public void setListener(ActivityListener listener){
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if(listener != null) listener.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ForegroundTracker is updated before the listener runs, so a listener reacting to the
        // pause sees the tracker already told.
        tracker.scheduleBackground(activity);
        if(listener != null) listener.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.markForeground(activity);
        if(listener != null) listener.onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(listener != null) listener.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(listener != null) listener.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(listener != null) listener.onActivityDestroyed(activity);
    }

    /**
     * Mirrors the lifecycle callbacks except save-instance-state, letting a listener receive them
     * without implementing that method.
     */
    public interface ActivityListener {
        void onActivityCreated(Activity activity, Bundle bundle);
        void onActivityPaused(Activity activity);
        void onActivityResumed(Activity activity);
        void onActivityStarted(Activity activity);
        void onActivityStopped(Activity activity);
        void onActivityDestroyed(Activity activity);
    }

}
