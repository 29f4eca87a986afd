package app.market;

import androidx.fragment.app.e_2;

import dialog.ThinkDialogFragment;

public class DialogDismisser {
    /**
     * No-op when no fragment carries the tag. A ThinkDialogFragment uses dismissInActivity; any
     * exception from the fallback on other types is swallowed.
     */
    public static void dismissDialogByTag(e_2 activity, String dialogTag) {
        androidx.fragment.app.d_2 fragment = (androidx.fragment.app.d_2) activity.U().i0(dialogTag);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof ThinkDialogFragment) {
            ((ThinkDialogFragment) fragment).dismissInActivity(activity);
        } else {
            try {
                fragment.g();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
