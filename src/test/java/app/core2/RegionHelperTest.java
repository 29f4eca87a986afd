/*
 * Covers how RegionHelper chooses the region and how ChannelManager maps the stored channel id, on
 * the Robolectric application. The region test adds one source at a time through the shadow
 * TelephonyManager and the main prefs, restoring the JVM-wide default locale in finally.
 */
package app.core2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import app.core.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class RegionHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fakeRegionWinsThenSimNetworkCountryThenLocale() {
        Locale kept = Locale.getDefault();
        ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
        try {
            Locale.setDefault(Locale.JAPAN);
            phone.setNetworkCountryIso("de");
            // A network country on its own is ignored: the JAPAN locale gives JP until a SIM
            // country is also set, and then the network country DE wins over both.
            assertEquals("without a SIM country the locale decides", "JP", RegionHelper.getRegion(context));
            phone.setSimCountryIso("us");
            assertEquals("DE", RegionHelper.getRegion(context));
            new PrefStore("main").putString(context, "fake_region", "br");
            // The fake_region pref overrides every other source and is returned as stored, in
            // lower case, unlike the upper-cased telephony values.
            assertEquals("br", RegionHelper.getRegion(context));
        } finally {
            Locale.setDefault(kept);
        }
    }

    @Test
    public void channelIsSavedAndRead() {
        assertEquals(ChannelManager.Channel.Global, ChannelManager.getChannel(context));
        AppPrefs.setChannelId(context, 7);
        assertEquals(ChannelManager.Channel.Xiaomi, ChannelManager.getChannel(context));
        AppPrefs.setChannelId(context, 99);
        // Code 7 maps to a named channel, while an unmapped code such as 99 falls back to Global.
        assertEquals("unknown code", ChannelManager.Channel.Global, ChannelManager.getChannel(context));
        AppPrefs.setChannelId(context, 7);
        ChannelManager.saveChannel(context);
        // After saveChannel the id read back through AppPrefs is 0, although 7 was set just before
        // the call.
        assertEquals(0, AppPrefs.getChannelId(context));
    }

    @Test
    public void advertisingIdOffTheMainThreadIsEmptyWithoutPlayServices() throws Exception {
        // supplyAsync runs the lookup off the main thread; without Play services the result is an
        // empty string, not null.
        assertEquals("", CompletableFuture.supplyAsync(() -> RegionHelper.getAdvertisingId(context)).get());
    }
}
