/*
 * Extends WebView with a context wrapper and focus setup for API 22 and lower, and with a chrome
 * client that answers page alerts, confirms, prompts, before-unload messages and geolocation
 * requests through the app's dialog builder. The client holds its activity weakly. Each handler
 * first cancels or ignores the request when the activity is gone or reports itself destroyed, so
 * no dialog is attached to a dead window. destroy() stops loading, detaches the view and clears
 * children before the base teardown. It then clears a static reflected field if one is set.
 */
package com.welvelix.common.ui.view;

import app.core.TagLogger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.ui.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import dialog.ThinkDialogFragment;

public class ThWebView extends WebView {

    private static final TagLogger log = TagLogger.forTag(TagLogger.decode("290001283A061D0E0108333A05200E0A18"));

    public ThWebView(Context context) {
        super(createCompatContext(context));
        setupWebView(context);
    }

    /**
     * On API 22 and lower, returns a context created from an empty Configuration; on newer levels,
     * returns the given context unchanged.
     */
    public static Context createCompatContext(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Configuration config = new Configuration();
            return context.createConfigurationContext(config);
        }

        return context;
    }

    private void setupWebView(Context context) {
        // The original context is checked, not the wrapped one passed to super, so the chrome
        // client is installed only when the caller passed an actual FragmentActivity.
        if (context instanceof FragmentActivity) {
            setWebChromeClient(new ThWebChromeClient((FragmentActivity) context));
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    /**
     * Shows a title-less message with a single OK button that only closes it; no result is
     * reported back to the caller.
     */
    private static void showAlert(Context context, String message) {
        Dialog dialog = new ThinkDialogFragment.AlertBuilder(context)
                .setTitleVisibility(View.GONE)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        dialog.show();
    }

    public static class ThWebChromeClient extends WebChromeClient {

        /**
         * Weak, so a WebView that outlives its screen does not keep the activity alive; each
         * handler must re-read it and cope with null.
         */
        WeakReference<FragmentActivity> activityRef;
        /**
         * Kept so onGeolocationPermissionsHidePrompt can dismiss the dialog opened by the last
         * show-prompt call.
         */
        private AlertDialog promptDialog;

        public ThWebChromeClient(FragmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (promptDialog != null && promptDialog.isShowing()) {
                promptDialog.dismiss();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            boolean isDestroyed = activity instanceof ThinkActivity && ((ThinkActivity) activity).isActivityDestroyed();
            if (isDestroyed) {
                return;
            }

            // Both buttons pass true as the retain flag, so the WebView remembers the decision for
            // this origin and does not ask again.
            promptDialog = new ThinkDialogFragment.AlertBuilder(activity)
                    .setTitleRes(R.string.geo_location_title)
                    .setMessage(activity.getString(R.string.geo_location_message, origin))
                    .setPositiveButton(R.string.accept, (dialog, which) -> {
                        callback.invoke(origin, true, true);
                    })
                    .setNegativeButton(R.string.decline, (dialog, which) -> {
                        callback.invoke(origin, false, true);
                    })
                    .create();
            // Not cancelable, so back or an outside tap cannot close the dialog; only a button,
            // which answers the callback, or the hide-prompt call closes it.
            promptDialog.setCancelable(false);
            promptDialog.setOwnerActivity(activity);
            promptDialog.show();
        }

        /**
         * Returning true tells the WebView the client handled the dialog, so it does not show its
         * own.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            boolean isDestroyed = activity instanceof ThinkActivity && ((ThinkActivity) activity).isActivityDestroyed();
            if (isDestroyed) {
                result.cancel();
                return true;
            }

            showAlert(activity, message);
            // Confirmed at once, before the user closes the dialog, so the page's script resumes
            // without waiting.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            boolean isDestroyed = activity instanceof ThinkActivity && ((ThinkActivity) activity).isActivityDestroyed();
            if (isDestroyed) {
                result.cancel();
                return true;
            }

            showAlert(activity, message);
            // Confirmed without waiting for the user, so the unload or navigation always goes
            // ahead; the message is only shown for information.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            boolean isDestroyed = activity instanceof ThinkActivity && ((ThinkActivity) activity).isActivityDestroyed();
            if (isDestroyed) {
                result.cancel();
                return true;
            }

            // The OK button confirms the result; the Cancel button, back or an outside tap cancels
            // it. The page URL is used as a one-line title.
            Dialog dialog = new ThinkDialogFragment.AlertBuilder(activity)
                    .setTitle(url)
                    .setTitleSingleLine(true)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, (dialog1, which) -> {
                        result.confirm();
                    })
                    .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                        result.cancel();
                    })
                    .create();
            // Catches back presses and outside taps, which fire neither button, so the page's
            // pending confirm() still receives an answer.
            dialog.setOnCancelListener(dialog1 -> result.cancel());
            dialog.setOwnerActivity(activity);
            dialog.show();

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            boolean isDestroyed = activity instanceof ThinkActivity && ((ThinkActivity) activity).isActivityDestroyed();
            if (isDestroyed) {
                result.cancel();
                return true;
            }

            // Inflated per call; the message and the page's default value fill the layout's text
            // and edit fields.
            View promptView = View.inflate(activity, R.layout.dialog_prompt, null);
            TextView messageTextView = promptView.findViewById(R.id.tv_message);
            messageTextView.setText(message);

            EditText valueEditText = promptView.findViewById(R.id.et_value);
            valueEditText.setText(defaultValue);

            Dialog dialog = new ThinkDialogFragment.AlertBuilder(activity)
                    .setTitleRes(R.string.new_folder)
                    .setCustomView(promptView)
                    .setPositiveButton(R.string.ok, (dialog1, which) -> {
                        // The text is read when OK is pressed, so edits made in the field are what
                        // the page receives.
                        result.confirm(valueEditText.getText().toString());
                    })
                    .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                        result.cancel();
                    })
                    .create();
            // As with confirm, back or an outside tap resolves the prompt as cancelled so the
            // script is not left waiting.
            dialog.setOnCancelListener(dialog1 -> result.cancel());
            dialog.setOwnerActivity(activity);
            dialog.show();

            return true;
        }
    }

    @Override
    public void destroy() {
        // Loading stops and the view leaves its parent before the base destroy, since a WebView is
        // expected to be out of the view hierarchy when destroyed.
        stopLoading();

        // Remove this WebView from its parent view
        ViewGroup viewGroupParent = (ViewGroup) (getParent());
        if (viewGroupParent != null) {
            viewGroupParent.removeView(this);
        }

        // remove all views inside this WebView
        removeAllViews();

        super.destroy();

        // Clear the static value held by the reflected field, if any
        try {
            if (fieldToClear != null) {
                fieldToClear.set(null, null);
            }
        } catch (Exception e) {
            // Any reflection failure, for example access denied, is rethrown unchecked, so
            // destroy() can fail after the WebView itself is already torn down.
            throw new RuntimeException(e);
        }
    }

    private static Field fieldToClear = null;
}
