/*
 * Shows a permission-guide dialog whose text comes either from a numeric guide code mapped to a
 * localized message or from a caller-supplied HTML message. It is hosted in an activity that
 * finishes when the dialog is dismissed. The static start methods put the code or message into
 * intent extras with FLAG_ACTIVITY_NEW_TASK, so a non-activity context can launch it.
 * showDialogFragment takes the code path when SayWhat is zero or more and the message path
 * otherwise. The tip indicator is hidden while the dialog is shown. On stop it is shown again with
 * a TipInfo, and tapping it relaunches this activity through GuideStarter with the same code or
 * message.
 */
package com.welvelix.common.permissionguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.welvelix.common.permissionguide.R;
import com.welvelix.common.ui.activity.DialogFragmentActivity;
import dialog.ThinkDialogFragment;
import permission.guide.GuideProvider;
import permission.guide.PermissionGuideManager;
import permission.guide.TipIndicator;

public class CommonGuideDialogActivity extends DialogFragmentActivity {

    /**
     * NEW_TASK is added because the context may not be an activity. A negative code is treated as
     * absent by showDialogFragment, which then looks for a Message extra. Since this method never
     * sets one, passing -1 makes the activity finish with no dialog.
     */
    public static void startWithSayWhatIndex(Context context, int sayWhatIndex) {
        Intent intent = new Intent(context, CommonGuideDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SayWhat", sayWhatIndex);
        context.startActivity(intent);
    }

    /**
     * Re-shows the tip indicator by default after this dialog goes away.
     */
    public static void startWithMessage(Context context, String message) {
        startWithMessageAndTipIndicator(context, message, true);
    }

    /**
     * The flag is passed through to GuideDialogFragment.onStop. A value of false leaves the tip
     * hidden once the dialog stops.
     */
    public static void startWithMessageAndTipIndicator(Context context, String message, boolean showTipIndicatorWhenDismiss) {
        Intent intent = new Intent(context, CommonGuideDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Message", message);
        intent.putExtra("ShowTipIndicator", showTipIndicatorWhenDismiss);
        context.startActivity(intent);
    }

    @Override
    protected void showDialogFragment() {
        // SayWhat defaults to -1 when absent, so launches from the message starters, which never
        // set it, fall into the message branch.
        int sayWhatIndex = getIntent().getIntExtra("SayWhat", -1);

        if (sayWhatIndex < 0) {
            String message = getIntent().getStringExtra("Message");
            boolean showTipIndicatorWhenDismiss = getIntent().getBooleanExtra("ShowTipIndicator", true);
            // Without a message there is nothing to show, so the activity finishes at once and no
            // fragment is created.
            if (TextUtils.isEmpty(message)) {
                finish();
            } else {
                GuideDialogFragment dialogFragment = GuideDialogFragment.newInstanceForMessage(message, showTipIndicatorWhenDismiss);
                dialogFragment.showInActivity(this, "CommonGuideDialogFragment");
            }

        } else {
            // The code path ignores any Message extra, because the fragment looks up its own text
            // from the code.
            GuideDialogFragment dialogFragment = GuideDialogFragment.newInstanceForIndex(sayWhatIndex);
            dialogFragment.showInActivity(this, "CommonGuideDialogFragment");
        }
    }

    /**
     * Builds its dialog from either a code or a message held in its arguments, and finishes the
     * host activity on dismiss. setCancelable is not called here, unlike the tap-and-enable and
     * anti-kill guides.
     */
    public static class GuideDialogFragment extends ThinkDialogFragment {

        /**
         * Set in onCreateDialog and read by onStop for the tip; -1 for message dialogs.
         */
        private int mSayWhatIndex = 0;

        /**
         * Only the code is stored, so onCreateDialog can rebuild the localized text after the
         * fragment is re-created.
         */
        public static GuideDialogFragment newInstanceForIndex(int sayWhatIndex) {
            GuideDialogFragment dialogFragment = new GuideDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("say_what_index", sayWhatIndex);
            dialogFragment.setArguments(bundle);

            return dialogFragment;
        }

        /**
         * No say_what_index is stored, so onCreateDialog reads the default -1 and takes the
         * message branch.
         */
        public static GuideDialogFragment newInstanceForMessage(String message, boolean showTipIndicatorWhenDismiss) {
            GuideDialogFragment dialogFragment = new GuideDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putBoolean("show_tip_indicator_when_dismiss", showTipIndicatorWhenDismiss);
            dialogFragment.setArguments(bundle);

            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // For example, a fragment made by newInstanceForMessage has no say_what_index. This
            // yields -1, mSayWhatIndex becomes -1, and the stored message is used instead of a
            // lookup.
            int sayWhatIndex = bundle.getInt("say_what_index", -1);
            mSayWhatIndex = sayWhatIndex;

            String message = null;
            if (sayWhatIndex >= 0) {
                message = getMessageForIndex(sayWhatIndex);
            } else {
                message = bundle.getString("message");
            }

            // The provider supplies the title icon. The text is parsed as HTML, so both resource
            // strings and caller messages may carry markup.
            GuideProvider provider = PermissionGuideManager.getInstance().getProvider();

            return new ThinkDialogFragment.AlertBuilder(getActivity())
                    .setTitleIcon(provider.getAppIcon())
                    .setTitleRes(R.string.dialog_title_how_to_do)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(R.string.got_it, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // Hides the tip while the guide itself is on screen, so the two never show together.
            TipIndicator.hide(getContext());
        }

        @Override
        public void onStop() {
            // Runs on every stop, including when the user leaves the app with the dialog still
            // open. The tip then reappears, and onStart hides it again when the dialog comes back.
            Context context = getContext();
            // Index dialogs have no flag, so the default true always re-shows the tip for them.
            // A message dialog's tip carries its message as the label, so a tap reopens it.
            if (context != null && getArguments().getBoolean("show_tip_indicator_when_dismiss", true)) {
                // Example: code 2 gives TipInfo(2, null), and a tap relaunches with
                // startWithSayWhatIndex(2). A message dialog gives TipInfo(-1, message).
                TipIndicator.show(context, new TipIndicator.TipInfo(mSayWhatIndex, mSayWhatIndex < 0 ? getArguments().getString("message") : null), new GuideStarter());
            }
            super.onStop();
        }

        // Maps a guide code to its message; unknown codes give an empty message
        private String getMessageForIndex(int index) {
            String message = "";

            // The provider title fills the placeholder in most messages. The remaining cases
            // format with another resource label or take no argument.
            final String appName = PermissionGuideManager.getInstance().getProvider().getTitle();
            // Handled codes are 0–4, 16–21, 32–38, 48–50, 64–66, 80–81, 96–97, 112 and 128–129.
            // Any other code, such as 5 or 22, matches no case.
            switch (index) {
                case 0:
                    message = this.getString(R.string.th_dialog_msg_bind_notification, appName);
                    break;
                // Codes 1, 3, 16, 18 and 129 all produce the same find-and-enable text with the
                // app name.
                case 1:
                    message = this.getString(R.string.dialog_msg_find_and_enable, appName);
                    break;
                case 2:
                    // Here the placeholder takes the autostart label, not the app name.
                    message = this.getString(R.string.dialog_msg_how_to_enable_auto_start, this.getString(R.string.autostart));
                    break;
                case 3:
                    message = this.getString(R.string.dialog_msg_find_and_enable, appName);
                    break;
                // This message has no placeholder, so no argument is passed.
                case 4:
                    message = this.getString(R.string.dialog_msg_single_option_enable);
                    break;
                case 16:
                    message = this.getString(R.string.dialog_msg_find_and_enable, appName);
                    break;
                case 17:
                    message = this.getString(R.string.dialog_msg_find_and_disable, appName);
                    break;
                case 18:
                    message = this.getString(R.string.dialog_msg_find_and_enable, appName);
                    break;
                case 19:
                    message = this.getString(R.string.dialog_msg_huawei_how_to_enable_camera);
                    break;
                case 20:
                    message = this.getString(R.string.dialog_msg_huawei_how_to_allow_background_running_and_auto_start, appName);
                    break;
                // Gives the same text as code 20.
                case 21:
                    message = this.getString(R.string.dialog_msg_huawei_how_to_allow_background_running_and_auto_start, appName);
                    break;
                case 32:
                    message = this.getString(R.string.dialog_msg_miui_how_to_allow_float_window);
                    break;
                case 33:
                    message = this.getString(R.string.dialog_msg_miui_how_to_allow_float_window_on_lock_screen);
                    break;
                // Codes 34, 35 and 38 share one template, and each fills it with a different
                // permission label.
                case 34:
                    message = this.getString(R.string.dialog_msg_miui_how_to_allow_enable_permission, this.getString(R.string.permission_item_background_start));
                    break;
                case 35:
                    message = this.getString(R.string.dialog_msg_miui_how_to_allow_enable_permission, this.getString(R.string.create_shortcut));
                    break;
                case 36:
                    // Here the placeholder is filled with the floating-notification label, not the
                    // app name.
                    message = this.getString(R.string.dialog_msg_find_and_enable, this.getString(R.string.floating_notification));
                    break;
                case 37:
                    // This template takes two arguments, both of them resource labels.
                    message = this.getString(R.string.dialog_msg_tap_and_tap
                            , this.getString(R.string.power_strategy)
                            , this.getString(R.string.no_limit));
                    break;
                case 38:
                    message = this.getString(R.string.dialog_msg_miui_how_to_allow_enable_permission
                            , this.getString(R.string.permission_item_notification_in_lock));
                    break;
                case 48:
                    message = this.getString(R.string.dialog_msg_oppo_how_to_allow_float_window, appName);
                    break;
                case 49:
                    message = this.getString(R.string.dialog_msg_oppo_how_to_enable_auto_start, appName);
                    break;
                case 50:
                    message = this.getString(R.string.dialog_msg_oppo_how_to_enable_call, appName);
                    break;
                case 64:
                    message = this.getString(R.string.dialog_msg_vivo_how_to_allow_float_window, appName);
                    break;
                case 65:
                    message = this.getString(R.string.dialog_msg_vivo_how_to_enable_auto_start, appName);
                    break;
                case 66:
                    message = this.getString(R.string.dialog_msg_vivo_how_to_allow_float_window_on_lock_screen, appName);
                    break;
                case 80:
                    message = this.getString(R.string.dialog_msg_samsung_s8_how_to_enable_background_running, appName);
                    break;
                case 81:
                    message = this.getString(R.string.dialog_msg_samsung_other_how_to_enable_background_running, appName);
                    break;
                case 96:
                    message = this.getString(R.string.dialog_msg_meizu_how_to_allow_float_window, appName);
                    break;
                case 97:
                    message = this.getString(R.string.dialog_msg_meizu_how_to_enable_auto_start, appName);
                    break;
                case 112:
                    message = this.getString(R.string.dialog_msg_smartisan_how_to_allow_float_window, appName);
                    break;
                case 128:
                    message = this.getString(R.string.dialog_msg_oneplus_how_to_allow_background_running, appName);
                    break;
                case 129:
                    message = this.getString(R.string.dialog_msg_find_and_enable, appName);
                    break;
            }
            return message;
        }
    }

    /**
     * A non-empty label always takes priority over the code. A message tip therefore relaunches
     * through startWithMessage, which turns the tip back on for the next stop.
     */
    private static class GuideStarter implements TipIndicator.TipClickListener
    {
        @Override
        public void onTipClick(Context context, TipIndicator.TipInfo tipInfo) {
            if (!TextUtils.isEmpty(tipInfo.getLabel())) {
                startWithMessage(context, tipInfo.getLabel());

            } else {
                // An index tip carries a null label, so it arrives here and relaunches with its
                // code.
                startWithSayWhatIndex(context, tipInfo.getCode());
            }
        }
    }
}
