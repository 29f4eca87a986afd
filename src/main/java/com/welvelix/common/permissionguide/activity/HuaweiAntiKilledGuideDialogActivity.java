/*
 * Shows a non-cancelable guide dialog about keeping the app from being killed. A custom title
 * layout is tinted with the provider's color and shows the provider's icon above the text. The
 * message joins two resource strings with an HTML line break before parsing, and dismissing the
 * dialog finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import dialog.ThinkDialogFragment;
import permission.guide.GuideProvider;
import permission.guide.PermissionGuideManager;

public class HuaweiAntiKilledGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        HuaweiAntiKilledDialogFragment dialogFragment = HuaweiAntiKilledDialogFragment.newInstance();
        dialogFragment.showInActivity(this, "HowToDoDialogFragment");
    }

    public static class HuaweiAntiKilledDialogFragment extends ThinkDialogFragment {

        public static HuaweiAntiKilledDialogFragment newInstance() {
            HuaweiAntiKilledDialogFragment dialogFragment = new HuaweiAntiKilledDialogFragment();
            // Non-cancelable, so back presses and outside touches leave the dialog open and the
            // user must press the button.
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Declared final so the anonymous InflatedCallback can read the provider when the
            // layout is inflated.
            final GuideProvider provider = PermissionGuideManager.getInstance().getProvider();

            StringBuilder sb = new StringBuilder();
            // The break is an HTML <br> rather than a newline because the joined text goes through
            // Html.fromHtml, where a plain newline is treated as whitespace.
            sb.append(getString(R.string.dialog_msg_huawei_how_to_anti_killed_1)).append("<br>");
            sb.append(getString(R.string.dialog_msg_huawei_how_to_anti_killed_2));

            return new AlertBuilder(getContext())
                    .setCustomLayout(R.layout.dialog_title_anti_killed_huawei, new AlertBuilder.InflatedCallback() {
                        // Runs once the custom layout is inflated. It tints the panel image with
                        // the provider color and puts the provider icon in the app slot, so both
                        // IDs must exist in that layout.
                        @Override
                        public void onInflated(View view) {
                            ((ImageView) view.findViewById(R.id.iv_background_panel)).setColorFilter(provider.getColor());
                            ((ImageView) view.findViewById(R.id.iv_app)).setImageDrawable(provider.getIcon());
                        }
                    })
                    .setTitleSize(TitleSize.BIG)
                    .setTitleRes(R.string.dialog_title_how_to_anti_killed)
                    .setMessage(Html.fromHtml(sb.toString()))
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // Skipped when the fragment is detached and getActivity() returns null.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
