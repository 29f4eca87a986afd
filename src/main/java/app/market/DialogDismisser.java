/*
 * Closes a dialog fragment found by tag in an activity; an absent tag does nothing, and the tag
 * must name a DialogFragment or the cast throws.
 */
package app.market;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import dialog.ThinkDialogFragment;

public class DialogDismisser {
    public static void dismissDialogByTag(FragmentActivity activity, String dialogTag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (fragment == null) {
            return;
        }

        // ThinkDialogFragment closes through its own method; other fragments use state-loss
        // dismissal with any errors swallowed.
        if (fragment instanceof ThinkDialogFragment) {
            ((ThinkDialogFragment) fragment).dismissInActivity(activity);
        } else {
            try {
                fragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
