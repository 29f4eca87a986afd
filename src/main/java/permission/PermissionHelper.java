/*
 * Stores one boolean per permission group in the runtime_permission preference store, keyed by the
 * enum constant's name.
 */
package permission;

import android.content.Context;

import app.core.PrefStore;
import model.PermissionGroup;

/**
 * Remembers, per permission group, that the user refused it with "don't ask again", so that the
 * next request goes to the app's settings page instead of the system dialog.
 */
public class PermissionHelper {

    private static final PrefStore prefs = new PrefStore("runtime_permission");

    private static String key(PermissionGroup group) {
        // Example: STORAGE gives the key dont_ask_again_STORAGE, so renaming a constant loses its
        // stored flag.
        return "dont_ask_again_" + group.name();
    }

    public static boolean isDontAskAgain(Context context, PermissionGroup group) {
        // Defaults to false, so a group that was never recorded reads as not refused.
        return prefs.getBoolean(context, key(group), false);
    }

    /**
     * A null group is ignored.
     */
    public static void setDontAskAgain(Context context, PermissionGroup group, boolean dontAskAgain) {
        if (group == null) {
            return;
        }
        prefs.putBoolean(context, key(group), dontAskAgain);
    }
}
