/*
 * Loads a url from the launching intent in a hidden web view and watches each page the view
 * starts. A Google Play page or a market details url is handed to the Play Store, and the activity
 * finishes. Any other page starts a four-second timer that opens that page in a browser, unless
 * another page starts first and cancels the timer. A load error opens the original url in a
 * browser instead. Meanwhile a dialog with a pulsing icon is shown, and dismissing it finishes the
 * activity.
 */
package com.welvelix.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.TagLogger;
import app.util2.DeviceUtils;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.ThWebView;
import dialog.ThinkDialogFragment;
import webview.SafeWebViewClient;

/**
 * Follows the redirects of a url in a hidden web view and opens the resulting market url.
 */
public class MarketUrlRedirectActivity extends BaseActivity {

    private static final TagLogger logger =
            TagLogger.forTag(TagLogger.decode("2A0E1D0F3A132315033D013B0E04020C1B253C131F11061B1D"));

    /**
     * This handler is bound to the thread that constructs the activity and runs the delayed
     * browser redirect.
     */
    private final Handler handler = new Handler();

    private String originalUrl;
    private WebView webView;
    /**
     * Holds the timer for the latest started page. At most one is pending, because each new page
     * start and finish() remove the previous one.
     */
    private Runnable pendingRedirect;
    /**
     * Decides whether the store intent is pinned to the Play Store package.
     */
    private boolean jumpPlayStoreDefault;

    private final WebViewClient webViewClient = new SafeWebViewClient() {
        private void redirectToBrowser(String url) {
            openInBrowser(url);
            finish();
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            logger.verbose("onPageStarted, url=" + url);

            // A new page start means the redirect chain moved on, so the timer set for the
            // previous page is dropped.
            if (pendingRedirect != null) {
                handler.removeCallbacks(pendingRedirect);
                pendingRedirect = null;
            }

            if (!TextUtils.isEmpty(url) && (url.startsWith("market://details")
                    || url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com"))) {
                openInPlayStore(url);
                view.stopLoading();
                finish();
            } else {
                // Open the url in browser if no further redirect starts in time.
                pendingRedirect = () -> redirectToBrowser(url);
                // If no other page starts within 4000 ms, this url is treated as the final target.
                handler.postDelayed(pendingRedirect, 4000);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.error("==> onReceivedError, url: " + failingUrl + ", description: "
                    + description + ", errorCode: " + errorCode);

            if ((errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME)
                    && failingUrl.startsWith("market://")) {
                return;
            }

            // Open the original url in browser after loading error.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            // The fallback uses originalUrl rather than failingUrl, so the browser opens the link
            // that started the chain.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                logger.logError("Exception when open url", e);
            }

            view.stopLoading();
            if (pendingRedirect != null) {
                handler.removeCallbacks(pendingRedirect);
            }
            finish();
        }
    };

    @SuppressLint("MissingPermission")
    private void openInPlayStore(String url) {
        Intent googleMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        googleMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent is pinned to the store package only when that package is installed and
        // jumpPlayStoreDefault is true. Otherwise any app that handles the url may open it.
        if (DeviceUtils.isPackageInstalled(this, "com.android.vending") &&
                jumpPlayStoreDefault) {
            googleMarketIntent.setPackage("com.android.vending");
            try {
                startActivity(googleMarketIntent);
            } catch (ActivityNotFoundException e) {
                logger.logError("Exception when open url with Global", e);
                // Retry without restricting the target package
                googleMarketIntent.setPackage(null);
                try {
                    startActivity(googleMarketIntent);
                } catch (ActivityNotFoundException e1) {
                    logger.logError("Exception when open url", e1);
                }
            }
        } else {
            try {
                startActivity(googleMarketIntent);
            } catch (ActivityNotFoundException e) {
                logger.logError("Exception when open url", e);
            }
        }
    }

    private void openInBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            logger.logError("Exception when open url", e);
        }
    }

    /**
     * Ignores the override configuration on Android 7.1 and below.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below the override configuration is dropped and super is not called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void finish() {
        // Removing the timer stops a browser redirect from firing after the activity is finishing.
        if (pendingRedirect != null) {
            handler.removeCallbacks(pendingRedirect);
        }

        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden web view that follows the redirects of the original url.
        webView = new ThWebView(this);
        // The view is never shown, but setContentView still attaches it to the window.
        webView.setVisibility(View.GONE);
        setContentView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webView.setWebViewClient(webViewClient);

        // Without an OriginalUrl extra there is nothing to load, so the activity finishes at once.
        originalUrl = getIntent().getStringExtra("OriginalUrl");
        if (originalUrl == null) {
            finish();
            return;
        }
        webView.loadUrl(originalUrl);

        String appName = getIntent().getStringExtra("AppName");

        // Defaults to true when the extra is absent.
        jumpPlayStoreDefault = getIntent().getBooleanExtra("JumpPlayStoreDefault", true);

        // The app name may be null, and the fragment then hides the title.
        RedirectingDialogFragment
                .newInstance(appName)
                .showInActivity(this, "UrlRedirectingDialogFragment");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    /**
     * Dialog shown while the redirect runs. Dismissing it finishes the host activity, and finish()
     * in turn removes any pending timer.
     */
    public static class RedirectingDialogFragment extends ThinkDialogFragment {
        private View iconView;

        public static RedirectingDialogFragment newInstance(String appName) {
            RedirectingDialogFragment fragment = new RedirectingDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putString("appName", appName);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams") View view =
                    inflater.inflate(R.layout.dialog_market_url_redirect, null);
            iconView = view.findViewById(R.id.iv_icon);

            // A null or empty app name leads to the title being set to View.INVISIBLE instead of
            // filled in.
            String appName = getArguments().getString("appName");
            AlertBuilder builder = new AlertBuilder(getActivity());
            if (!TextUtils.isEmpty(appName)) {
                builder.setTitle(getArguments().getString("appName"));
            } else {
                builder.setTitleVisibility(View.INVISIBLE);
            }
            return builder
                    .setCustomView(view)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            finishHostActivity();
        }

        @Override
        public void onStart() {
            super.onStart();

            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            anim.setRepeatMode(Animation.REVERSE);
            // REVERSE makes the icon pulse back and forth.
            anim.setRepeatCount(Animation.INFINITE);
            // The animation repeats without end until onStop clears it.
            iconView.startAnimation(anim);
        }

        @Override
        public void onStop() {
            // The animation is cleared on each stop and started again by onStart.
            iconView.clearAnimation();
            super.onStop();
        }
    }
}
