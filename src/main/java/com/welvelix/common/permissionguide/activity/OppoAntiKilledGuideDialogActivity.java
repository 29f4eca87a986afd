/*
 * Shows a guide dialog that cannot be cancelled and finishes its host activity when dismissed. The
 * header is tinted with the GuideProvider's color and shows both the provider's guide icon and its
 * app icon. The message's first line is formatted with the provider's title. The second line is
 * chosen by the device's Android version and is also formatted with the title, and the two lines
 * are joined with an HTML line break.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;

import dialog.ThinkDialogFragment;
import permission.guide.GuideProvider;
import permission.guide.PermissionGuideManager;

/**
 * The host activity only supplies the dialog fragment, which closes this activity once the dialog
 * is dismissed.
 */
public class OppoAntiKilledGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        OppoAntiKilledDialogFragment.newInstance().showInActivity(this, "HowToDoDialogFragment");
    }

    public static class OppoAntiKilledDialogFragment extends ThinkDialogFragment {

        public static OppoAntiKilledDialogFragment newInstance() {
            OppoAntiKilledDialogFragment fragment = new OppoAntiKilledDialogFragment();
            // Cancelling is disabled, so neither back nor an outside tap closes the dialog; only
            // its button does.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final GuideProvider guideProvider = PermissionGuideManager.getInstance().getProvider();
            String title = guideProvider.getTitle();

            // The trailing "<br>" is an HTML line break, because the whole message is parsed by
            // Html.fromHtml below.
            String msg = getString(R.string.dialog_msg_oppo_how_to_anti_killed_1, title) + "<br>";
            // The second line depends on the API level. For example, a device on API 25 gets the
            // _2_1 string, while API 26 (O) and above gets the _2_2 string; both receive the same
            // title argument.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                msg += getString(R.string.dialog_msg_oppo_how_to_anti_killed_2_1, title);
            } else {
                msg += getString(R.string.dialog_msg_oppo_how_to_anti_killed_2_2, title);
            }

            return new ThinkDialogFragment.AlertBuilder(getContext())
                    .setCustomLayout(R.layout.dialog_title_anti_killed_oppo, new AlertBuilder.InflatedCallback() {
                        @Override
                        public void onInflated(View layout) {
                            ((ImageView) layout.findViewById(R.id.iv_background_panel))
                                    .setColorFilter(guideProvider.getColor());

                            ((ImageView) layout.findViewById(R.id.iv_app))
                                    .setImageDrawable(guideProvider.getIcon());

                            ((ImageView) layout.findViewById(R.id.iv_app_icon))
                                    .setImageDrawable(guideProvider.getAppIcon());
                        }
                    })
                    .setTitleSize(ThinkDialogFragment.TitleSize.BIG)
                    .setTitleRes(R.string.dialog_title_how_to_anti_killed)
                    .setMessage(Html.fromHtml(msg))
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);

            // getActivity() returns null for a detached fragment, so finishing happens only while
            // the host activity is still attached.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
