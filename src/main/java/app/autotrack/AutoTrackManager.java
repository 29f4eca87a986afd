/*
 * Holds process-wide auto-track switches in one eagerly built instance: a master flag, page-view
 * and view-click flags, and a set of activity classes to skip. The flags are volatile and the set
 * is copy-on-write, so any thread may flip or read them without locks. This class only stores the
 * switches and acts on none of them itself.
 */
package app.autotrack;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Auto-track switches: page views on resume and view clicks. Everything is off until the app turns
 * it on.
 */
public final class AutoTrackManager {

    private static final AutoTrackManager INSTANCE = new AutoTrackManager();

    private volatile boolean enabled;
    private volatile boolean pageViewEnabled;
    private volatile boolean viewTrackEnabled;
    /**
     * Copy-on-write suits a set that is rarely added to and often read: each add copies the set,
     * and reads need no lock.
     */
    private final Set<Class<?>> ignoredActivities = new CopyOnWriteArraySet<>();

    public static AutoTrackManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPageViewEnabled() {
        return pageViewEnabled;
    }

    public void setPageViewEnabled(boolean pageViewEnabled) {
        this.pageViewEnabled = pageViewEnabled;
    }

    public boolean isViewTrackEnabled() {
        return viewTrackEnabled;
    }

    public void setViewTrackEnabled(boolean viewTrackEnabled) {
        this.viewTrackEnabled = viewTrackEnabled;
    }

    public void ignoreActivity(Class<? extends Activity> activityClass) {
        ignoredActivities.add(activityClass);
    }

    public boolean isIgnored(Activity activity) {
        // Matches the exact runtime class, so a subclass of an ignored activity is still not
        // ignored; a null activity is never ignored.
        return activity != null && ignoredActivities.contains(activity.getClass());
    }
}
