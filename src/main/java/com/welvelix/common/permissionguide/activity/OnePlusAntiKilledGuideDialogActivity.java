/*
 * Shows a guide dialog that cannot be cancelled. Its header background is tinted with the
 * GuideProvider's color and it shows the provider's guide icon. The message is two fixed string
 * resources joined with an HTML line break, with no format arguments. Dismissing the dialog
 * finishes the hosting activity, so the activity lives only as long as the dialog.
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

/**
 * The host activity only supplies the dialog fragment; the fragment finishes this activity when it
 * is dismissed.
 */
public class OnePlusAntiKilledGuideDialogActivity extends DialogFragmentActivity {

    @Override
    protected void showDialogFragment() {
        OnePlusAntiKilledDialogFragment.newInstance().showInActivity(this, "HowToDoDialogFragment");
    }

    public static class OnePlusAntiKilledDialogFragment extends ThinkDialogFragment {

        public static OnePlusAntiKilledDialogFragment newInstance() {
            OnePlusAntiKilledDialogFragment fragment = new OnePlusAntiKilledDialogFragment();
            // Because the fragment cannot be cancelled, back presses and outside taps do nothing,
            // and the dialog's button is the way out.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The provider comes from the PermissionGuideManager singleton. It is declared final
            // so the inflate callback below can read it.
            final GuideProvider guideProvider = PermissionGuideManager.getInstance().getProvider();

            // "<br>" separates the two lines because the message is parsed by Html.fromHtml, where
            // a plain newline would not break the line.
            String msg = getString(R.string.dialog_msg_oneplus_how_to_anti_killed_1) + "<br>" +
                    getString(R.string.dialog_msg_oneplus_how_to_anti_killed_2);

            return new ThinkDialogFragment.AlertBuilder(getContext())
                    .setCustomLayout(R.layout.dialog_title_anti_killed_oneplus, new AlertBuilder.InflatedCallback() {
                        @Override
                        public void onInflated(View layout) {
                            ((ImageView) layout.findViewById(R.id.iv_background_panel))
                                    .setColorFilter(guideProvider.getColor());

                            ((ImageView) layout.findViewById(R.id.iv_app))
                                    .setImageDrawable(guideProvider.getIcon());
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

            // The null check covers a fragment that is already detached, since getActivity() then
            // returns null and there is nothing to finish.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
