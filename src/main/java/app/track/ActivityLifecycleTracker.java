/*
 * Turns activity lifecycle callbacks into app start, app quit and page view events, and keeps a
 * per-activity layout listener for view auto-tracking. The hash set counts activities between
 * start and stop. When it empties, a 30 s QuitTimer starts. A start before the timer ends cancels
 * it, and destroying the last activity ends the app at once. Every pause records a time, and a
 * resume 30 s or more after it begins a new session. Each resume also sends a page view from a
 * background thread. Callbacks that drop onto start and stop share the single layoutWatcher field,
 * which follows the most recently started activity.
 */
package app.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import app.analytics.AndroidUtils;
import app.analytics.OsUtil;
import app.autotrack.AutoTrackManager;
import app.autotrack.IgnoreAutoTrack;
import app.autotrack.ReferrerTracker;
import app.autotrack.ScreenPage;
import app.track2.EventType;
import app.track2.TrackEvent;
import app.util.DataCheckUtils;
import app.view.ViewUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds hashCode values, not references, so the tracker never keeps an activity alive. The
     * set's size is the number of activities currently between start and stop, and an activity
     * counts once however often it starts.
     */
    private final Set<Integer> startedActivityHashes = new HashSet<>();
    /**
     * Stays 0 until the first pause. Because of that, the very first resume can never count as a
     * return from the background.
     */
    private long pausedTimeMillis;
    /**
     * Non-null only while the 30 s countdown runs. onFinish, onActivityStarted and
     * onActivityDestroyed each set it back to null, and onActivityDestroyed relies on that null to
     * avoid sending a second quit.
     */
    private QuitTimer quitTimer;
    /**
     * At most one watcher exists, tied to the activity that started or resumed last.
     */
    private LayoutWatcher layoutWatcher;

    /**
     * Built with 30000 ms and a 1000 ms interval. Ticks do nothing; only reaching the end matters.
     */
    private final class QuitTimer extends CountDownTimer {
        public QuitTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Cleared before dispatching, so a later onActivityDestroyed sees null and does not
            // send the quit event again.
            quitTimer = null;
            Tracker.getInstance().dispatch(
                    new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "", null, null, null)
            );
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    private void addStartedActivity(Activity activity) {
        if (!containsActivity(activity)) {
            startedActivityHashes.add(activity.hashCode());
        }
    }

    private void removeStartedActivity(Activity activity) {
        startedActivityHashes.remove(activity.hashCode());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (DataCheckUtils.isNull(activity)) {
            return;
        }
        // Counted before the timer is cancelled. By the time any later stop runs, this activity
        // keeps the set non-empty.
        addStartedActivity(activity);
        // Back before the quit timer ran out (or a new activity after a rotation): no _appEnd.
        if (DataCheckUtils.isNotNull(quitTimer)) {
            quitTimer.cancel();
            quitTimer = null;
        }

        if (AutoTrackManager.getInstance().isEnabled() && AutoTrackManager.getInstance().isViewTrackEnabled()) {
            if (!DataCheckUtils.isNull(activity.getClass().getAnnotation(IgnoreAutoTrack.class))) {
                return;
            }
            if (DataCheckUtils.isNotNull(layoutWatcher)) {
                layoutWatcher.detach();
            }
            // The new watcher is created but not attached here; onActivityResumed attaches it.
            // Example: A opens B. B's start detaches A's watcher and makes one for B, and A's
            // later stop leaves B's watcher alone because it belongs to B.
            layoutWatcher = new LayoutWatcher(new WeakReference<>(activity));
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Application.ActivityLifecycleCallbacks.super.onActivityPostStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (DataCheckUtils.isNull(activity)) {
            return;
        }
        // Example: paused at 100000 ms and resumed at 131000 ms gives a gap of 31000, which is at
        // least 30000, so a fresh session id, init time and start event are produced. A switch
        // between activities pauses only briefly, so it does not qualify.
        long timeMillis = System.currentTimeMillis();
        // Back after 30 s or more in the background: a new session starts
        if (pausedTimeMillis > 0 && timeMillis - pausedTimeMillis >= 30000) {
            SdkGlobal.getInstance().setSessionId(OsUtil.generateUuid());
            SdkGlobal.getInstance().setInitTime(System.currentTimeMillis());
            Tracker.getInstance().dispatch(
                    new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null)
            );
        }

        // No watcher exists when view tracking was off at start time, so one is made and attached
        // here. Otherwise the watcher made in onActivityStarted gets attached.
        if (DataCheckUtils.isNull(layoutWatcher)) {
            if (AutoTrackManager.getInstance().isEnabled() && AutoTrackManager.getInstance().isViewTrackEnabled()) {
                if (!DataCheckUtils.isNull(activity.getClass().getAnnotation(IgnoreAutoTrack.class))) {
                    return;
                }
                layoutWatcher = new LayoutWatcher(new WeakReference<>(activity));
                layoutWatcher.attach();
            }
        } else {
            layoutWatcher.attach();
        }

        // Each resume builds its page view on a newly created single-thread executor, off the main
        // thread.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                sendPageViewEvent(activity);
            }
        });
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (DataCheckUtils.isNull(activity)) {
            return;
        }
        // With no watcher, one is only created here, not attached. With a watcher, it is detached
        // only if it belongs to the stopping activity.
        if (DataCheckUtils.isNull(layoutWatcher)) {
            if (AutoTrackManager.getInstance().isEnabled() && AutoTrackManager.getInstance().isViewTrackEnabled()) {
                if (!DataCheckUtils.isNull(activity.getClass().getAnnotation(IgnoreAutoTrack.class))) {
                    return;
                }
                layoutWatcher = new LayoutWatcher(new WeakReference<>(activity));
            }
        } else if (layoutWatcher.activityRef.get() == activity) {
            // Only its own watcher: one made since for a newer activity stays attached.
            layoutWatcher.detach();
        }

        // Only activities counted by onActivityStarted are removed. Example: with only A started,
        // A's stop leaves the set empty and starts the 30 s timer. Starting B within those 30 s
        // cancels it.
        if (containsActivity(activity)) {
            removeStartedActivity(activity);
            if (startedActivityHashes.size() <= 0) {
                quitTimer = new QuitTimer(30000, 1000);
                quitTimer.start();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Set on every pause, including switches between activities, so the resume check always
        // measures from the most recent pause.
        pausedTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (DataCheckUtils.isNull(activity)) {
            return;
        }
        // The last activity going away ends the app at once, unless it is only being recreated
        // (rotation) or the quit timer has already sent _appEnd.
        if (startedActivityHashes.size() <= 0 && DataCheckUtils.isNotNull(quitTimer)
                && !activity.isChangingConfigurations()) {
            quitTimer.cancel();
            quitTimer = null;
            Tracker.getInstance().dispatch(
                    new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "", null, null, null)
            );
        }
    }

    /**
     * A null activity gives false, so removeStartedActivity is never reached with null.
     */
    boolean containsActivity(Activity activity) {
        return activity != null && startedActivityHashes.contains(activity.hashCode());
    }

    /**
     * Runs on the executor thread. It returns early if the tracker, auto-tracking or page views
     * are off, or if the activity is ignored or annotated. Otherwise it builds properties and
     * updates the referrer state in ReferrerTracker, which the next page view reads.
     */
    private void sendPageViewEvent(Activity activity) {
        if (DataCheckUtils.isNull(activity)) {
            return;
        }

        if (!Tracker.getInstance().enabled) {
            return;
        }

        if (!AutoTrackManager.getInstance().isEnabled()) {
            return;
        }

        if (!AutoTrackManager.getInstance().isPageViewEnabled()) {
            return;
        }

        if (AutoTrackManager.getInstance().isIgnored(activity)) {
            return;
        }

        Annotation annotation = activity.getClass().getAnnotation(IgnoreAutoTrack.class);
        if (!DataCheckUtils.isNull(annotation)) {
            return;
        }

        // eventProperties points at the object before any put. If a JSONException happens midway,
        // the event still goes out with the keys already added. customProperties stays null unless
        // the activity is a ScreenPage.
        JSONObject eventProperties = null;
        JSONObject customProperties = null;
        try {
            JSONObject properties = new JSONObject();
            eventProperties = properties;
            String pageTitle = AndroidUtils.getActivityTitle(activity);
            if (!DataCheckUtils.isEmpty(pageTitle)) {
                properties.put("_page_title", pageTitle);
            }
            String className = activity.getClass().getCanonicalName();
            if (!DataCheckUtils.isEmpty(className)) {
                properties.put("_page_name", className);
            }
            // The previous page's title is read before it is overwritten with this page's title.
            // Swapping these steps would make every page its own referrer.
            String referrerTitle = ReferrerTracker.getInstance().getReferrerTitle();
            if (DataCheckUtils.isNotEmpty(referrerTitle)) {
                properties.put("_referrer_title", referrerTitle);
            }
            ReferrerTracker.getInstance().setReferrerTitle(pageTitle);
            String referrerName = ReferrerTracker.getInstance().getReferrerName();
            if (DataCheckUtils.isNotEmpty(referrerName)) {
                properties.put("_referrer_name", referrerName);
            }
            String screenUrl = "";

            //页面描述回调
            if (activity instanceof ScreenPage) {
                screenUrl = ((ScreenPage) activity).getScreenUrl();
                customProperties = ((ScreenPage) activity).getScreenProperties();
            }
            // The referrer name is overwritten on every page view. Only ScreenPage activities
            // supply a value from getScreenUrl.
            ReferrerTracker.getInstance().setReferrerName(screenUrl);
        } catch (JSONException e) {
            SdkGlobal.getInstance().getReporter().logException(e);
        }

        // Sent even after a JSONException, with whatever properties were collected.
        Tracker.getInstance().dispatch(
                new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "",
                        null,
                        eventProperties,
                        customProperties
                )
        );
    }

    /**
     * Listens for global layout passes on the activity's root view and forwards each one to
     * ViewUtils.trackLayout. It holds the activity only weakly, so a detached watcher does not
     * keep a finished activity in memory.
     */
    private static class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<Activity> activityRef;
        private ViewGroup layoutRoot;

        private LayoutWatcher(WeakReference<Activity> activityRef) {
            this.activityRef = activityRef;
            // The root may not exist yet at construction. In that case attach looks it up again.
            layoutRoot = ViewUtils.findRootView(activityRef.get(), true);
        }

        public void attach() {
            if (DataCheckUtils.isNull(layoutRoot)) {
                // Retried lookup. If it still fails, attach registers nothing and the watcher
                // stays inert.
                layoutRoot = ViewUtils.findRootView(activityRef.get(), true);
            }
            if (DataCheckUtils.isNotNull(layoutRoot)) {
                layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        /**
         * Removes only this listener. Without a root there is nothing to remove.
         */
        public void detach() {
            if (DataCheckUtils.isNotNull(layoutRoot)) {
                layoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            if (DataCheckUtils.isNotNull(layoutRoot)) {
                // activityRef.get() returns null once the activity has been collected, and that
                // null is passed on as is.
                ViewUtils.trackLayout(activityRef.get(), layoutRoot);
            }
        }
    }
}
