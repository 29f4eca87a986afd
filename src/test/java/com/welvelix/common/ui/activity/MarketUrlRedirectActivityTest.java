/*
 * Drives MarketUrlRedirectActivity under Robolectric by calling its WebViewClient callbacks by
 * hand, since no real page loads. Each test starts the activity with an intent carrying the
 * OriginalUrl extra and takes the WebView as the first child of the content frame. It then feeds
 * page starts, load errors or idle time, and checks which view intent the activity launches and
 * whether it finishes. Installing the PLAY package through the shadow package manager lets the
 * activity pin store intents to that package.
 */
package com.welvelix.common.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarketUrlRedirectActivityTest {
    /**
     * Package name that installPlay registers, so that store intents can name it as their target
     * package.
     */
    private static final String PLAY = "com.android.vending";
    private static final String AD = "https://ad.example/click";
    private final Application app = RuntimeEnvironment.getApplication();

    private MarketUrlRedirectActivity start(Intent intent) {
        return Robolectric.buildActivity(MarketUrlRedirectActivity.class, intent).setup().get();
    }

    private Intent intent(String url) {
        return new Intent(app, MarketUrlRedirectActivity.class).putExtra("OriginalUrl", url);
    }

    private static WebView web(MarketUrlRedirectActivity a) {
        // Relies on the activity adding its WebView as the first child of android.R.id.content.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void installPlay() {
        PackageInfo info = new PackageInfo();
        info.packageName = PLAY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAY;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void followsRedirectsAndOpensThePlayPage() {
        installPlay();
        MarketUrlRedirectActivity a = start(intent(AD).putExtra("AppName", "Demo"));
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("UrlRedirectingDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Demo", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        WebView web = web(a);
        assertEquals(AD, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary https redirect is only a hop, so the activity keeps waiting and does not
        // finish.
        client.onPageStarted(web, "https://track.example/r", null);
        assertFalse(a.isFinishing());
        // A market: URL ends the chain at once: the started intent carries it as data and is
        // pinned to PLAY, because installPlay ran first.
        client.onPageStarted(web, "market://details?id=demo", null);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=demo", store.getDataString());
        assertEquals(PLAY, store.getPackage());
        assertTrue(a.isFinishing());
    }

    @Test
    public void lastPageGoesToTheBrowserAfterFourQuietSeconds() {
        // With JumpPlayStoreDefault set to false, the last page reached is opened as it is.
        MarketUrlRedirectActivity a = start(intent(AD).putExtra("JumpPlayStoreDefault", false));
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        client.onPageStarted(web(a), "https://r1.example/", null);
        // The second page start restarts the quiet timer. Nothing has opened after 3 + 3 seconds,
        // but one more second does open r2, so the wait after the last page start is more than
        // three seconds and at most four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        client.onPageStarted(web(a), "https://r2.example/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://r2.example/", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadErrorOpensTheOriginalUrlButAnUnknownMarketSchemeIsIgnored() {
        MarketUrlRedirectActivity a = start(intent(AD));
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        // An unsupported-scheme error on a market: URL is passed over, and the activity stays
        // open.
        client.onReceivedError(web(a), WebViewClient.ERROR_UNSUPPORTED_SCHEME, "scheme", "market://details?id=x");
        assertFalse(a.isFinishing());
        // Any other load error falls back to opening OriginalUrl, not the page that failed.
        client.onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "host", "https://r1.example/");
        assertEquals(AD, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutOriginalUrlItFinishesAtOnce() {
        // Without an OriginalUrl extra, the activity finishes during setup and never adds the
        // redirect dialog.
        MarketUrlRedirectActivity a = start(new Intent(app, MarketUrlRedirectActivity.class));
        assertTrue(a.isFinishing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("UrlRedirectingDialogFragment"));
    }

    @Test
    public void playPinnedIntentThatFailsIsRetriedUnpinned() {
        installPlay();
        String url = "https://play.google.com/store/apps/details?id=demo";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // The browser resolves only the plain, unpinned view intent for this URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // checkActivities makes startActivity throw for an intent that nothing resolves, so the
        // attempt pinned to PLAY fails and the activity has to retry.
        shadowOf(app).checkActivities(true);

        MarketUrlRedirectActivity a = start(intent(AD));
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), url, null);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        // The retried intent has no package, so the registered browser can take it.
        assertNull(opened.getPackage());
    }
}
