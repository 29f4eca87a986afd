/*
 * Shows a non-cancelable guide dialog about keeping the app from being killed. It has an image
 * header, a big title and a single HTML message formatted with the provider title. Dismissing the
 * dialog finishes the host activity.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import dialog.ThinkDialogFragment;
import permission.guide.PermissionGuideManager;

public class MiuiAntiKilledGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        MiuiAntiKilledDialogFragment dialogFragment = MiuiAntiKilledDialogFragment.newInstance();
        dialogFragment.showInActivity(this, "HowToDoDialogFragment");
    }

    public static class MiuiAntiKilledDialogFragment extends ThinkDialogFragment {

        public static MiuiAntiKilledDialogFragment newInstance() {
            MiuiAntiKilledDialogFragment dialogFragment = new MiuiAntiKilledDialogFragment();
            // Non-cancelable, so the user can close it only with the button.
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only the title is taken from the provider here. No provider icon or color is
            // applied, because the header is a fixed drawable.
            String appName = PermissionGuideManager.getInstance().getProvider().getTitle();

            return new AlertBuilder(getContext())
                    .setImageTitleRes(R.drawable.img_miui_anti_kill)
                    .setTitleSize(TitleSize.BIG)
                    .setTitleRes(R.string.dialog_title_how_to_anti_killed)
                    .setMessage(Html.fromHtml(getString(R.string.dialog_msg_miui_how_to_anti_killed_new, appName)))
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // Finishes the host only while the fragment is still attached to an activity.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
