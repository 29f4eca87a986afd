/*
 * Runs RemoteConfigManager2 against a server whose remote config handler serves the JSON set by
 * each test. start fixes the locale, the condition settings and a refresh callback. publish serves
 * values under a new version id and blocks until that refresh has run. The tests check key variant
 * choice, value alternatives, placeholders, condition rules, caches cleared on refresh, the events
 * and filters sent to EasyTracker, and typed objects.
 */
package remoteconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import ai.photo.art.style.avatar.cartoon.R;
import app.tracker.EasyTracker;
import app.tracker.RecordingTracker;
import app.util2.LocaleUtils;


import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.RemoteConfigHandler;
import standin.StandInServer;

/**
 * Remote config over the stand-in server: the app's provider and defaults, values fetched from the
 * server's remote config handler.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The counter starts at the current time and only grows, so every publish in this JVM gets a
     * version id that has not been used before, and publish can wait for exactly that id.
     */
    private static long version = System.currentTimeMillis();

    private RemoteConfigHandler handler;
    /**
     * A CopyOnWriteArrayList lets onRefresh add entries from whichever thread calls it while the
     * test's loop reads the list.
     */
    private final List<String> refreshedVersions = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private RecordingTracker tracker;
    private Context app;
    private RemoteConfigManager2 rc;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tracker = RecordingTracker.install();
        // With the app locale set to en_US, keys can resolve to _en_US, _en and _US variants.
        LocaleUtils.setAppLocale(Locale.US);
        server = StandInServer.start();
        handler = server.remoteConfig;

        ConfigSettings settings = new ConfigSettings();
        settings.country = "US";
        settings.region = "US";
        // 42 is the number that ranges are checked against. Fresh install version 7 and an install
        // two hours ago are what the install-based conditions in the condition test are built
        // around.
        settings.randomNumber = 42;
        settings.freshInstallVersionCode = 7;
        settings.freshInstallTime = System.currentTimeMillis() - 2 * 3600_000L;
        settings.buildChannel = "Global";
        settings.firstOpenChannel = "Xiaomi";
        rc = RemoteConfigManager2.getInstance();
        rc.initialize(app, new FirebaseConfigProvider(() -> R.xml.remote_config_defaults), settings, new InitCallback() {
            public void onRefresh() {
                // The version id is recorded after the new values are in place, which is the
                // signal publish waits for.
                refreshedVersions.add(RemoteConfigManager2.getInstance().getVersionId());
            }

            public void onReady() { }
        });
    }

    @After
    public void stop() throws Exception {
        server.stop();
        System.clearProperty("remoteconfig.url");
        // Resetting the app locale and uninstalling the tracker keeps both from carrying into
        // later tests.
        LocaleUtils.setAppLocale(null);
        RecordingTracker.uninstall();
    }

    /**
     * Serves the values under a new com_VersionId, asks for a refresh and waits until it is done.
     */
    private void publish(JSONObject values) throws Exception {
        String id = String.valueOf(++version);
        // put also changes the caller's JSONObject, so a caller that publishes the same object
        // again sends the earlier values plus any new ones.
        handler.setConfig(values.put("com_VersionId", id));
        rc.refreshFromServer();
        long deadline = System.currentTimeMillis() + 10_000;
        while (!refreshedVersions.contains(id)) {
            // The wait fails the test if ten seconds pass without a refresh to this id.
            assertTrue("no refresh to version " + id, System.currentTimeMillis() < deadline);
            // Idling the main looper lets callbacks posted by the refresh run, including
            // onRefresh.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void typedReadsTakeTheMostSpecificKeyAndResolveValues() throws Exception {
        // a has every variant and resolves to en_US; b lacks that one and gives en before US; c
        // has only US; d gives plain while test mode is off. weighted drops x because its weight
        // is 0, ranged picks mid because [42,42] holds 42, and the $$EMPTY$$ marker becomes an
        // empty string.
        JSONObject values = new JSONObject()
                .put("a_en_US", "en_US").put("a_en", "en").put("a_US", "US").put("a", "plain")
                .put("b_en", "en").put("b_US", "US").put("b", "plain")
                .put("c_US", "US").put("c", "plain")
                .put("d", "plain").put("test_d", "test")
                .put("n", "5").put("flag", "YES").put("list", "[\"x\",\"y[40,50]\",\"z[0,9]\"]")
                .put("greet", "Hello ${who}").put("com_Placeholders", new JSONObject().put("${who}", "World"))
                .put("weighted", "x{0}|y").put("ranged", "low[0,41]|mid[42,42]|high[43,99]")
                .put("empty", "$$EMPTY$$");
        publish(values);
        assertEquals("en_US", rc.getString("a", null));
        assertEquals("en", rc.getString("b", null));
        assertEquals("US", rc.getString("c", null));
        assertEquals("plain", rc.getString("d", null));
        assertEquals(5L, rc.getLong("n", 0));
        assertTrue(rc.getBoolean("flag", false));
        assertArrayEquals(new String[] {"x", "y"}, rc.getStringArray("list", null));
        assertEquals("Hello World", rc.getString("greet", null));
        assertEquals("y", rc.getString("weighted", null));
        assertEquals("mid", rc.getString("ranged", null));
        assertEquals("", rc.getString("empty", "default"));
        assertEquals("default", rc.getString("absent", "default"));

        // With test_enabled set in the app_remote_config prefs, a test_ key is preferred, so d now
        // gives test.
        app.getSharedPreferences("app_remote_config", Context.MODE_PRIVATE).edit().putBoolean("test_enabled", true).commit();
        assertEquals("test", rc.getString("d", null));

        // com_LanguageRegionPostfixDisabled turns off language and region variants, so a falls
        // back to plain.
        publish(values.put("com_LanguageRegionPostfixDisabled", true));
        assertEquals("plain", rc.getString("a", null));
    }

    @Test
    public void conditionRulesDecideByDeviceInstallAndUser() throws Exception {
        ConfigPrefs.setInstallSource(app, "cpc");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V125");
        ShadowBuild.setManufacturer("Acme");
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Each row gives a condition type, a value that must miss and a value that must hit. The
        // values rely on the overridden ROM name V125, the manufacturer Acme, install source cpc
        // and the settings from start. Matching ignores case (CPC, ACME, global, xiaomi) and
        // accepts /regex/ forms, with the i flag as in /u./i. The interval types hit at 1h and
        // miss at 3h because install was two hours ago; In and Out reverse that.
        String[][] rules = {
                {"ScreenHeightInDp", "0", "> 0"},
                {"RomVersionName", "V124", "/V1\\d+/"},
                {"InstallSource", "organic", "CPC"},
                {"GPInstall", "YES", "no"},
                {"VersionCode", "!= " + versionCode, "<= " + versionCode},
                {"Manufacturer", "!=acme", "ACME"},
                {"OSVersionCode", "< 26", ">= " + Build.VERSION.SDK_INT},
                {"Region", "!=us", "/u./i"},
                {"Language", "fr", "EN"},
                {"FreshInstallVersionCode", "> 7", ">= 7"},
                {"BuildChannel", "Xiaomi", "global"},
                {"FirstOpenChannel", "Global", "xiaomi"},
                {"RandomNumber", "[0,41]", "[${min},50]"},
                {"HourOfDay", "[24,30]", "[0,23]"},
                {"IntervalSinceFreshInstall", "3h", "1h"},
                {"InIntervalSinceFreshInstall", "1h", "3h"},
                {"OutIntervalSinceFreshInstall", "3h", "1h"},
        };
        // ${min} is replaced by 42 inside conditions, so the RandomNumber hit range becomes
        // [42,50].
        JSONObject values = new JSONObject()
                .put("com_ConditionPlaceholders", new JSONObject().put("${min}", "42"))
                .put("none", "plain").put("none_Condition", rule("Region", "JP", "!=us"));
        for (String[] r : rules) {
            // Each type gets a plain value plus a _Condition rule array under the same name. A
            // read returns "hit" only if the second entry matches after the first has missed.
            values.put(r[0], "plain").put(r[0] + "_Condition", rule(r[0], r[1], r[2]));
        }
        publish(values);
        for (String[] r : rules) {
            assertEquals(r[0], "hit", rc.getString(r[0], null));
        }
        assertEquals("plain", rc.getString("none", null));
    }

    /**
     * A rule array whose first entry must miss and whose second must hit.
     */
    private static JSONArray rule(String type, String miss, String hit) throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("Condition", new JSONObject().put(type, miss)).put("Value", "miss"))
                .put(new JSONObject().put("Condition", new JSONObject().put(type, hit)).put("Value", "hit"));
    }

    @Test
    public void refreshClearsCachesSendsEventKeysAndPushesEventFilters() throws Exception {
        publish(new JSONObject().put("list", new JSONArray().put("one")));
        // This first read of list fills any cache, so the later read of "two" shows that the
        // refresh cleared it.
        assertEquals("one", rc.getStringList("list", null).getString(0));

        // publish returns only once onRefresh has run for the new version.
        publish(new JSONObject()
                .put("list", new JSONArray().put("two"))
                .put("greet", "Hi ${who}").put("com_Placeholders", new JSONObject().put("${who}", "Ann"))
                .put("color", "red").put("obj", new JSONObject().put("inner", new JSONObject().put("leaf", "x")))
                .put("com_SendEventKeys", new JSONArray().put("color").put("obj.inner.leaf").put("gone"))
                .put("com_EventWhitelist", new JSONArray().put("keep")));
        assertEquals("two", rc.getStringList("list", null).getString(0));
        assertEquals("Hi Ann", rc.getString("greet", null));
        // Each key in com_SendEventKeys is tracked as key-value. A dotted key follows nested
        // objects, and a key with no value gives "gone-null".
        assertTrue(tracker.names.containsAll(List.of("color-red", "obj.inner.leaf-x", "gone-null")));
        assertTrue(EasyTracker.getInstance().isEventAllowed("keep"));
        // Once com_EventWhitelist is set, only the listed events are allowed.
        assertFalse(EasyTracker.getInstance().isEventAllowed("other"));
    }

    @Test
    public void objectsResolveKeyVariantsConditionsAndEncodedArrays() throws Exception {
        // Postfixes are off globally, but obj turns them back on for its own keys and also has a
        // condition on size that 42 matches. flat has no such flag. encoded is a percent-encoded
        // JSON array, and broken is JSON that does not parse.
        publish(new JSONObject()
                .put("com_LanguageRegionPostfixDisabled", true)
                .put("title", "plain").put("title_en", "en")
                .put("obj", new JSONObject().put("title", "plain").put("title_en", "en")
                        .put("LanguageRegionPostfixEnabled", true)
                        .put("size_Condition", new JSONArray().put(new JSONObject()
                                .put("Condition", new JSONObject().put("RandomNumber", "[42,42]")).put("Value", "big"))))
                .put("flat", new JSONObject().put("title", "plain").put("title_en", "en"))
                .put("encoded", "%5B%22a%22%5D").put("broken", "[\"a\""));
        assertEquals("plain", rc.getString("title", null));
        ConfigObject obj = rc.getTypedObject("obj", null);
        assertEquals("en", obj.getString("title", null));
        assertEquals("big", obj.getString("size", null));
        assertEquals("plain", rc.getTypedObject("flat", null).getString("title", null));
        assertEquals("a", rc.getStringList("encoded", null).getString(0));
        // A value that cannot be parsed as an array gives null here, the caller's default.
        assertNull(rc.getStringList("broken", null));
    }
}
