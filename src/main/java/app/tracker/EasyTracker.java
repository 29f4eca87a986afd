/*
 * Lazily created singleton that checks event names against optional allow and deny sets, logs what
 * passes and forwards it to Tracker.track with the params converted to a JSONObject. Setters
 * replace the sets whole, and reads take no lock. The activity methods forward lifecycle calls to
 * the tracker held by SdkGlobal and do nothing until the SDK has been initialized.
 */
package app.tracker;

import android.app.Activity;

import org.json.JSONObject;

import app.core.TagLogger;
import app.track.ActivityLifecycleTracker;
import app.track.SdkGlobal;
import app.track.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * App-wide event entry point. Events pass the white and black lists set from remote config, then
 * go to the log and the analytics SDK (Tracker.track). Activity events feed the SDK's one
 * ActivityLifecycleTracker (sessions, _appEnd, page views).
 */
public class EasyTracker {

    private static final TagLogger logger = TagLogger.forTag("EasyTracker");

    private static volatile EasyTracker instance;

    private volatile Set<String> eventWhitelist;
    private volatile Set<String> eventBlacklist;

    /**
     * Double-checked locking: because instance is volatile, another thread never sees a partly
     * built object.
     */
    public static EasyTracker getInstance() {
        if (instance == null) {
            synchronized (EasyTracker.class) {
                if (instance == null) {
                    instance = new EasyTracker();
                }
            }
        }
        return instance;
    }

    /**
     * A non-null whitelist lets only its names through.
     */
    public void setEventWhitelist(Set<String> names) {
        eventWhitelist = names;
    }

    /**
     * Names in the blacklist are dropped.
     */
    public void setEventBlacklist(Set<String> names) {
        eventBlacklist = names;
    }

    public boolean isEventAllowed(String name) {
        // Each set is read once into a local, so a concurrent setter cannot swap it between the
        // null check and contains.
        Set<String> whitelist = eventWhitelist;
        // The whitelist is checked first and a null set allows everything. With whitelist {a, b}
        // and blacklist {b}, a passes, b is blacklisted and c is outside the whitelist.
        if (whitelist != null && !whitelist.contains(name)) {
            return false;
        }
        Set<String> blacklist = eventBlacklist;
        return blacklist == null || !blacklist.contains(name);
    }

    /**
     * params may be null. Returns whether the event passed the lists.
     */
    public boolean sendEvent(String name, Map<String, ?> params) {
        if (!isEventAllowed(name)) {
            logger.debug("Event dropped by filter: " + name);
            return false;
        }
        logger.info("Event: " + name + (params == null ? "" : " " + params));
        // new JSONObject(params) copies the entries at call time; null params reach track as null
        // properties.
        Tracker.getInstance().track(name, params == null ? null : new JSONObject(params));
        return true;
    }

    public void dispatchActivityCreated(Activity activity) {
        ActivityLifecycleTracker tracker = SdkGlobal.getInstance().getActivityLifecycleTracker();
        // The tracker is null before SdkGlobal.init, so early lifecycle calls are ignored; a null
        // saved state is passed on creation.
        if (tracker != null) tracker.onActivityCreated(activity, null);
    }

    public void dispatchActivityStarted(Activity activity) {
        ActivityLifecycleTracker tracker = SdkGlobal.getInstance().getActivityLifecycleTracker();
        if (tracker != null) tracker.onActivityStarted(activity);
    }

    public void dispatchActivityResumed(Activity activity) {
        ActivityLifecycleTracker tracker = SdkGlobal.getInstance().getActivityLifecycleTracker();
        if (tracker != null) tracker.onActivityResumed(activity);
    }

    public void dispatchActivityPaused(Activity activity) {
        ActivityLifecycleTracker tracker = SdkGlobal.getInstance().getActivityLifecycleTracker();
        if (tracker != null) tracker.onActivityPaused(activity);
    }

    public void dispatchActivityStopped(Activity activity) {
        ActivityLifecycleTracker tracker = SdkGlobal.getInstance().getActivityLifecycleTracker();
        if (tracker != null) tracker.onActivityStopped(activity);
    }

    /**
     * Chainable builder of an event's properties.
     */
    public static class EventParams {

        private final Map<String, Object> map = new HashMap<>();

        public static Map<String, String> commonParams(String value) {
            // Collections.singletonMap is immutable, so adding to the returned map throws
            // UnsupportedOperationException.
            return Collections.singletonMap("value1", value);
        }

        public static Map<String, String> reasonParams(String reason) {
            return Collections.singletonMap("reason", reason);
        }

        public EventParams putString(String key, String value) {
            map.put(key, value);
            return this;
        }

        public EventParams putInt(String key, int value) {
            map.put(key, value);
            return this;
        }

        public EventParams putLong(String key, long value) {
            map.put(key, value);
            return this;
        }

        public EventParams putBoolean(String key, boolean value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> toMap() {
            // Returns the live map, not a copy, so later put calls also change a map already
            // handed out.
            return map;
        }
    }
}
