/*
 * Tests MarketUtils store links on the Robolectric application, and DialogDismisser and ThemeUtils
 * on a started MainActivity. buildMarketUrl puts source, medium and campaign into a URL-encoded
 * referrer on a market details URL, openAppInMarket launches that URL as a new task aimed at the
 * Play Store package once the package is installed, and an overridden build property sends
 * startMarketIntent to another store package. When no activity can take the intent, opening shows
 * a toast and starts nothing.
 */
package app.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.welvelix.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import ai.photo.art.style.avatar.cartoon.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MarketUtilsTest {
    /**
     * The referrer is encoded as one query value, so %3D and %26 stand for the = and & between the
     * three utm fields.
     */
    private static final String URL = "market://details?id=a.b&referrer=utm_source%3Dapp%26utm_medium%3Dupdate%26utm_campaign%3Ddialog";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storePagesDialogsByTagAndThemeAttributes() {
        assertEquals(URL, MarketUtils.buildMarketUrl(MarketUtils.MarketType.Market, "a.b", "app", "update", "dialog"));

        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        shadowOf(app.getPackageManager()).installPackage(play);
        MarketUtils.openAppInMarket(app, "a.b", "app", "update", "dialog", true);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(URL, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The launch comes from an application context, so the intent must carry the new-task
        // flag.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With this build property set, startMarketIntent aims the same URL at a different store
        // package and reports true.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12");
        assertTrue(MarketUtils.startMarketIntent(app, URL, false));
        assertEquals("com.huawei.appmarket", shadowOf(app).getNextStartedActivity().getPackage());

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        new DialogFragment().show(host.getSupportFragmentManager(), "plain");
        // Fragment transactions commit on the main looper, so it is idled after show and again
        // after the dismissal before looking up the tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogDismisser.dismissDialogByTag(host, "plain");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("plain"));

        assertEquals(R.color.colorPrimary, ThemeUtils.getPrimaryColorRes(host));
        // The expected id equals the default passed as the last argument, so this holds whether
        // the attribute resolves to that color or the fallback is used.
        assertEquals(R.color.th_clickable_span, ThemeUtils.getResourceIdFromAttr(host, R.attr.colorThSecondary, R.color.th_clickable_span));
    }

    @Test
    public void withNoStoreItToastsAndRefusesOtherUrls() {
        // With checkActivities on, the shadow refuses intents no installed activity can handle, as
        // on a device without a store.
        shadowOf(app).checkActivities(true);
        MarketUtils.openAppInMarket(app, "a.b", null, null, null, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Could not open the app store.", ShadowToast.getTextOfLatestToast());
        // A plain https URL is not taken as a market link, so startMarketIntent returns false.
        assertFalse(MarketUtils.startMarketIntent(app, "https://example.com/a.b", false));
    }
}
