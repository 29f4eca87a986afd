/*
 * Unit checks of the pieces that remote config reads are built on. ConfigValueParser picks among
 * value alternatives using a user number and converts time strings. ConfigKeyResolver tries
 * language, region and test variants of a key. RemoteConfigConditionProcessor picks the first
 * condition entry that matches the settings. The tests also cover the perf dependency factories
 * and the tracing wrapper that ComponentsProvider puts around component factories.
 */
package remoteconfig;

import static org.junit.Assert.*;

import app.components.ComponentsProvider;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.components.Component;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import perf.di.FirebaseAppFactory;
import perf.di.InstallationsFactory;
import perf.di.PerfConfigFactory;
import perf.di.PerfModule;
import perf.di.RemoteConfigManagerFactory;
import perf.di.RemoteConfigProviderFactory;
import perf.di.SessionManagerFactory;
import perf.di.TransportProviderFactory;

/**
 * The value, key and condition rules remote config reads rest on, and the perf and component
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @Test
    public void timeStringsPerfProvidersAndComponentTraces() throws Exception {
        // Two hours is 2 × 3,600,000 = 7,200,000 ms.
        assertEquals(7_200_000L, ConfigValueParser.parseTimeToMillis("2h"));

        lc.f_2 app = new lc.f_2();
        FirebaseInstallationsApi installations = new FirebaseInstallationsApi() { };
        Provider<RemoteConfigComponent> remoteConfig = () -> null;
        Provider<TransportFactory> transport = () -> null;
        // Each factory's get hands back the exact object passed into the module, and assertSame
        // checks that no copy or wrapper is made.
        PerfModule module = new PerfModule(app, installations, remoteConfig, transport);
        assertSame(app, FirebaseAppFactory.create(module).get());
        assertSame(installations, InstallationsFactory.create(module).get());
        assertSame(remoteConfig, RemoteConfigProviderFactory.create(module).get());
        assertSame(transport, TransportProviderFactory.create(module).get());
        // The last three factories do not take their value from the module; they return the
        // library's process-wide singletons.
        assertSame(ConfigResolver.getInstance(), PerfConfigFactory.create(module).get());
        assertSame(RemoteConfigManager.getInstance(), RemoteConfigManagerFactory.create(module).get());
        assertSame(SessionManager.getInstance(), SessionManagerFactory.create(module).get());
        try {
            // A null first argument fails when get is called, with the null-return message for a
            // provider method, not when the module is constructed.
            FirebaseAppFactory.create(new PerfModule(null, installations, remoteConfig, transport)).get();
            fail();
        } catch (NullPointerException e) {
            assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
        }

        List<String> open = new ArrayList<>();
        // The factory records which trace sections are open while it runs, which shows whether
        // processRegistrar wrapped it.
        Component<String> named = Component.builder(String.class).name("named")
                .factory(container -> {
                    open.addAll(ShadowTrace.getCurrentSections());
                    return "made";
                }).build();
        Component<Integer> unnamed = Component.of(1, Integer.class);
        // The registrar's list is processed and returned in the same order, so index 0 is named
        // and index 1 is unnamed.
        List<Component<?>> components = new ComponentsProvider().processRegistrar(() -> List.of(named, unnamed));
        assertEquals("made", components.get(0).getFactory().create(null));
        // Exactly one section, named after the component, is open during creation, and it is
        // closed again once creation returns.
        assertEquals(List.of("named"), open);
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        // A component with no name is passed through as the same object, with no wrapper.
        assertSame(unnamed, components.get(1));
    }

    @Test
    public void valueParserAlternativesArraysAndUnits() throws Exception {
        // 42 is the user number that every range below is checked against.
        ConfigValueParser parser = new ConfigValueParser(42);
        // Once any alternative has a [min,max] range, the range decides the choice: 42 falls in
        // [40,49], so b wins even though a carries a weight.
        assertEquals("range mode ignores weights", "b", parser.getString("a{5}|b[40,49]", null));
        // With number -1 no range holds, and the result is null, not the caller's default, even
        // though b has no range.
        assertNull(new ConfigValueParser(-1).getString("a[0,99]|b", "default"));
        // A value that is not a list of alternatives is returned exactly as written, braces and
        // brackets included.
        assertEquals("{x}[y]", parser.getString("{x}[y]", null));

        // The array keeps x, and keeps y with its [40,50] suffix removed because 42 is in range.
        // It drops the weighted z, w (whose range misses 42) and the blank entry.
        assertArrayEquals(new String[] {"x", "y"}, parser.getStringArray(new JSONArray("[\"x\",\"y[40,50]\",\"z{3}\",\"w[0,9]\",\" \"]"), null));
        // When no entry's range holds 42, the weighted z is kept without its {1} suffix, and w is
        // still dropped.
        assertArrayEquals(new String[] {"z"}, parser.getStringArray(new JSONArray("[\"z{1}\",\"w[0,9]\"]"), null));
        // Neither w[0,9] nor v[1] holds 42, so no entry remains and the caller's default array is
        // returned.
        assertArrayEquals(new String[] {"d"}, parser.getStringArray(new JSONArray("[\"w[0,9]\",\"v[1]\"]"), new String[] {"d"}));

        assertFalse(parser.getBoolean("no", true));
        // A word that is not a recognised boolean gives the default, not false.
        assertTrue(parser.getBoolean("maybe", true));
        assertTrue("no range holds 42", parser.getBoolean("false[0,9]|no[50,99]", true));
        // getLong does not read time units, so "2h" gives the default 9.
        assertEquals(9L, parser.getLong("2h", 9));

        assertEquals(1_800_000L, ConfigValueParser.parseTimeToMillis("30m"));
        assertEquals(5_000L, ConfigValueParser.parseTimeToMillis("5s"));
        assertEquals(10L, ConfigValueParser.parseTimeToMillis("10ms"));
        assertEquals(86_400_000L, ConfigValueParser.parseTimeToMillis("1d"));
        // An unknown unit, a non-numeric amount, a missing amount and null all give -1.
        // String.valueOf turns the null case into the label "null".
        for (String bad : new String[] {"5w", "xh", "h", null}) {
            assertEquals(String.valueOf(bad), -1L, ConfigValueParser.parseTimeToMillis(bad));
        }
    }

    @Test
    public void keyResolverTriesPostfixesThenShorterChains() {
        Set<String> present = Set.of("p_a_b", "test_p_a_b_US", "p_a_en");
        ConfigKey key = new RegionalConfigKey("p", new String[] {"a", "b"}, "en", "US");
        // With both flags false, the full chain with no postfix, p_a_b, is found before any
        // shorter chain is tried.
        assertEquals("p_a_b", ConfigKeyResolver.resolveKey(key, present::contains, false, false));
        // With the last flag set, the lookup matches test_p_a_b_US but returns the name without
        // the test_ prefix.
        assertEquals("p_a_b_US", ConfigKeyResolver.resolveKey(key, present::contains, false, true));
        ConfigKey noPlain = new RegionalConfigKey("p", new String[] {"a", "c"}, "en", null);
        // The full chain p_a_c has no variant present, so the resolver falls back to the shorter
        // chain p_a with the language postfix.
        assertEquals("p_a_en", ConfigKeyResolver.resolveKey(noPlain, present::contains, false, false));
        // With the force flag set, the resolver gives up after the full chain and never tries p_a.
        assertNull("force stops after the full chain", ConfigKeyResolver.resolveKey(noPlain, present::contains, true, false));
        // A plain key that matches nothing is returned as its own name.
        assertEquals("as given", ConfigKeyResolver.resolveKey(new ConfigKey("as given"), k -> false, false, false));
    }

    @Test
    public void conditionEntriesAreTriedInOrderAndAllKeysMustMatch() throws Exception {
        ConfigSettings settings = new ConfigSettings();
        settings.region = "US";
        settings.randomNumber = 5;
        // The processor compares each entry's conditions with these settings: region US and random
        // number 5.
        RemoteConfigConditionProcessor processor = new RemoteConfigConditionProcessor(settings);
        // Entries are tried in order. One with no Condition, one with a key that fails (Language
        // xx), one with an unknown key, one with an empty value, one with a malformed operator and
        // one with a malformed range all miss. The placeholder entry misses until its placeholder
        // is replaced. Only "later", whose condition is empty, matches at first.
        JSONArray rules = new JSONArray()
                .put(new JSONObject().put("Value", "no condition"))
                .put(entry("and", new JSONObject().put("Region", "US").put("Language", "xx")))
                .put(entry("unknown", new JSONObject().put("Nope", "1")))
                .put(entry("empty value", new JSONObject().put("Region", "")))
                .put(entry("bad operator", new JSONObject().put("OSVersionCode", "=> 1")))
                .put(entry("bad range", new JSONObject().put("RandomNumber", "[1-9]")))
                .put(entry("placeholder", new JSONObject().put("Region", "${r}").put("RandomNumber", "[5,5]")))
                .put(entry("later", new JSONObject()));
        processor.setSource(new RemoteConfigConditionProcessor.ConditionSource() {
            public JSONArray getJsonArray(String key) { return "k_Condition".equals(key) ? rules : null; }
            public boolean hasKey(String key) { return "k_Condition".equals(key); }
        });
        // With no substitutions, "${r}" is compared as written and does not match US, so the first
        // entry that matches is "later".
        assertEquals("later", processor.getString("k_Condition"));
        processor.setSubstitutions(Map.of("${r}", "us"));
        // After "${r}" becomes "us", Region matches US regardless of case and [5,5] holds 5, so
        // the earlier placeholder entry wins.
        assertEquals("placeholder", processor.getString("k_Condition"));
        // A key whose chain is k maps to k_Condition because the source reports that key. A key
        // whose condition key is absent gets null.
        assertEquals("k_Condition", processor.getConditionKey(new ConfigKey(null, new String[] {"k"})));
        assertNull(processor.getConditionKey(new ConfigKey("other")));
    }

    private static JSONObject entry(String value, JSONObject condition) throws Exception {
        return new JSONObject().put("Condition", condition).put("Value", value);
    }
}
