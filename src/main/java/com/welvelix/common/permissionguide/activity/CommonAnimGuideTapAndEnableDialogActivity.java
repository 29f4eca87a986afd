/*
 * Hosts a non-cancelable dialog that explains a tap-then-enable action with an animated view. The
 * activity copies three strings from its launching intent into the fragment's arguments. The
 * fragment builds its dialog from those arguments and sizes the animation view to full width and
 * 350 dp high. When the dialog is dismissed, the fragment finishes the host activity, so the
 * activity lasts only as long as the dialog.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.permissionguide.view.PermissionGuideTapAndEnableAnimView;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import app.util2.DensityUtils;
import dialog.ThinkDialogFragment;

public class CommonAnimGuideTapAndEnableDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        String message = getIntent().getStringExtra("Message");
        String tapOneWord = getIntent().getStringExtra("TapOneWord");
        String tapTwoWord = getIntent().getStringExtra("TapTwoWord");

        TapAndEnableDialogFragment dialogFragment =
                TapAndEnableDialogFragment.newInstance(message, tapOneWord, tapTwoWord);
        dialogFragment.showInActivity(this, "CommonAnimGuideDialogFragment");
    }

    public static class TapAndEnableDialogFragment extends ThinkDialogFragment<CommonAnimGuideTapAndEnableDialogActivity> {

        /**
         * The strings go into the arguments Bundle so the fragment can rebuild the dialog after it
         * is re-created. setCancelable(false) stops back presses or outside touches from closing
         * it, which leaves the positive button as the way out.
         */
        public static TapAndEnableDialogFragment newInstance(String message, String tapOneWord, String tapTwoWord) {
            TapAndEnableDialogFragment fragment = new TapAndEnableDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("Message", message);
            bundle.putString("TapOneWord", tapOneWord);
            bundle.putString("TapTwoWord", tapTwoWord);

            fragment.setArguments(bundle);
            fragment.setCancelable(false);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            String message = bundle.getString("Message");
            String tapOneWord = bundle.getString("TapOneWord");
            String tapTwoWord = bundle.getString("TapTwoWord");

            PermissionGuideTapAndEnableAnimView animView = new PermissionGuideTapAndEnableAnimView(getActivity());
            animView.setDescriptionTexts(Html.fromHtml(message), tapOneWord, tapTwoWord);
            // The height is given in dp and converted for the screen density. For example, 350 dp
            // becomes 1050 px at a density of 3.
            animView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxWithContext(getActivity(), 350.0F)));

            // Starts the tap animation as soon as the view is built, before the dialog is shown.
            animView.replayTapAnimation();

            ThinkDialogFragment.AlertBuilder alertBuilder = new ThinkDialogFragment.AlertBuilder(getContext())
                    .setTitleRes(R.string.dialog_title_how_to_do)
                    .setCustomView(animView)
                    .setPositiveButton(R.string.got_it, null);
            return alertBuilder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // getActivity() is null once the fragment is detached, and in that case the finish is
            // skipped.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
