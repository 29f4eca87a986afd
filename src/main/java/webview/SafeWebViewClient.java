/*
 * Adds no overrides, so it behaves exactly as a plain WebViewClient.
 */
package webview;

import android.webkit.WebViewClient;

/**
 * Base of the app's web view clients.
 */
public class SafeWebViewClient extends WebViewClient {

    public SafeWebViewClient() {
    }
}
