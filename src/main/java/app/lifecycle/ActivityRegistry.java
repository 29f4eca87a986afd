/*
 * Keeps one process-wide set of activities that callers add, remove and check for membership.
 */
package app.lifecycle;

import com.welvelix.common.activity.ThinkActivity;

import java.util.HashSet;
import java.util.Set;

public class ActivityRegistry {

    /**
     * Created lazily by getInstance, with a second null check under the class lock.
     */
    public static ActivityRegistry instance;

    /**
     * A hash set, so adding the same activity twice stores it once, and a single remove clears it.
     */
    private Set<ThinkActivity> activities = new HashSet<>(4);

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        if (instance == null) {
            synchronized (ActivityRegistry.class) {
                if (instance == null) {
                    instance = new ActivityRegistry();
                }
            }
        }
        return instance;
    }

    public void addActivity(ThinkActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(ThinkActivity activity) {
        activities.remove(activity);
    }

    public boolean contains(ThinkActivity activity) {
        return activities.contains(activity);
    }
}
