/*
 * Supplies alert dialogs for licensing and billing failures, plus a helper that closes a dialog
 * found by its fragment tag. Each dialog is an abstract ThinkDialogFragment whose subclass
 * supplies onDialogAction. Three of them run that action whenever they are dismissed, while the
 * already-purchased dialog runs it only from its contact button. dismissDialogByTag lets callers
 * close a dialog without holding a reference to it.
 */
package app.license2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.license.R;

import dialog.ThinkDialogFragment;

public class LicenseDialogs {
    public static void dismissDialogByTag(FragmentActivity activity, String dialogTag) {
        // The tag must be absent or belong to a DialogFragment; a fragment of another type under
        // this tag makes the cast throw ClassCastException.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        // No fragment under this tag means nothing is showing, so the call does nothing.
        if (fragment == null) {
            return;
        }

        // ThinkDialogFragment closes through its own dismissInActivity. Other dialog fragments use
        // dismissAllowingStateLoss, which also works after state is saved, and any exception it
        // throws is swallowed so a failed close does not reach the caller.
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

    public static abstract class PriceLoadErrorDialog extends ThinkDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new ThinkDialogFragment.AlertBuilder(getActivity())
                    .setTitleRes(R.string.dialog_title_load_price_error)
                    .setMessageRes(R.string.msg_price_load_error)
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // super.onDismiss runs first, so the fragment finishes its own dismissal before the
            // subclass action runs; any close that reaches onDismiss triggers onDialogAction.
            super.onDismiss(dialog);
            onDialogAction();
        }

        /**
         * Called once per dismissal of this dialog; subclasses put the follow-up step here.
         */
        protected abstract void onDialogAction();
    }

    public static abstract class GpServiceUnavailableDialog extends ThinkDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new ThinkDialogFragment.AlertBuilder(getActivity())
                    .setTitleRes(R.string.dialog_title_unavailable_gp_service)
                    .setMessageRes(R.string.dialog_message_unavailable_gp_service).setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            onDialogAction();
        }

        protected abstract void onDialogAction();
    }

    public static abstract class BillingUnavailableDialog extends ThinkDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new ThinkDialogFragment.AlertBuilder(getActivity())
                    .setTitleRes(R.string.dialog_title_gp_billing_unavailable)
                    .setMessageRes(R.string.dialog_message_gp_billing_unavailable)
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            onDialogAction();
        }

        protected abstract void onDialogAction();
    }

    public static abstract class AlreadyPurchasedDialog extends ThinkDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // onDialogAction is tied to the contact button alone, so closing through the got-it
            // button or any other route runs no subclass action.
            return new ThinkDialogFragment.AlertBuilder(getContext())
                    .setMessageRes(R.string.dialog_message_already_purchase_iab_license)
                    .setPositiveButton(R.string.got_it, null)
                    .setNegativeButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogAction();
                        }
                    })
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only the base dismissal runs here; unlike the other three dialogs, onDismiss does
            // not call onDialogAction.
            super.onDismiss(dialog);
        }

        protected abstract void onDialogAction();
    }
}
