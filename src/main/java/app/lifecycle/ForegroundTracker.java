/*
 * Tracks whether the app is in the foreground and notifies registered listeners on each change.
 * Callers report an activity becoming visible through markForeground and leaving through
 * scheduleBackground. The background event waits one second, so a leave quickly followed by an
 * arrival, as when switching activities, cancels it and fires nothing.
 */
package app.lifecycle;

import app.core.TagLogger;
import app.util2.DeviceUtils;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker {

    private static final TagLogger logger = TagLogger.forTag("ActiveActivityManager");

    private static ForegroundTracker instance;

    private boolean isForeground = false;

    private final List<ForegroundListener> listeners = new ArrayList<>();

    /**
     * Posts to the looper of the thread that first calls getInstance.
     */
    private final Handler handler = new Handler();

    private Runnable backgroundRunnable;

    private ForegroundTracker() {
    }

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                }
            }
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs after the delay. If DeviceUtils still reports the app in front, the state and listeners
     * are left untouched.
     */
    private void onBecameBackground(Activity activity) {
        if (DeviceUtils.isAppInForeground()) {
            return;
        }

        logger.info("onBackground. activity: " + activity);
        isForeground = false;
        for (ForegroundListener listener : listeners) {
            listener.onBackground(activity);
        }
    }

    /**
     * Only one background check is pending at a time, because each call cancels the previous one
     * before posting.
     */
    public void scheduleBackground(Activity activity) {
        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
        }
        backgroundRunnable = () -> onBecameBackground(activity);
        handler.postDelayed(backgroundRunnable, 1000);
    }

    public void markForeground(Activity activity) {
        // Listeners hear onForeground only on a change from background. The flag starts false, so
        // the first call notifies.
        boolean isBecameForeground = !isForeground;
        isForeground = true;
        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
        }

        if (isBecameForeground) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    public interface ForegroundListener {

        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
