/*
 * Drives PushManager.subscribeCommonTopics under several default locales and checks the subscribe
 * and unsubscribe calls recorded by FirebaseMessaging. A new PushServer is built for each test, so
 * the push singletons start fresh and events collect the tracker's output. Each new day is forced
 * by resetting the last send time, and the helper returns only the topic calls made by that one
 * run.
 */
package push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.util.AppUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The topics the worker subscribes: once a day, each of the five kept under its own key, and only
 * changed ones unsubscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The JVM default locale is saved here and restored in stop, because the test changes it and
     * later tests would otherwise inherit it.
     */
    private final Locale locale = Locale.getDefault();
    private PushServer server;

    @Before
    public void start() throws Exception {
        server = new PushServer();
    }

    @After
    public void stop() throws Exception {
        Locale.setDefault(locale);
        server.stop();
    }

    /**
     * The worker's call on a new day; the topic calls it made.
     */
    private List<String> subscribeOnNewDay() {
        // Setting the last send time to zero puts the last run on an earlier day, so the call
        // below goes through the daily path and does not return early.
        PushPrefs.setLastSendTrackEventTime(app, 0);
        // The earlier call count is used to cut off calls from previous runs, so only this run's
        // calls are returned.
        int before = FirebaseMessaging.getInstance().getTopicCalls().size();
        PushManager.getInstance(app).subscribeCommonTopics();
        // Idling the main looper runs the work that the subscribe call posted, so its topic calls
        // are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = FirebaseMessaging.getInstance().getTopicCalls();
        return calls.subList(before, calls.size());
    }

    @Test
    public void topicsChangeOncePerDayAndOnlyChangedOnesAreDropped() {
        Locale.setDefault(Locale.US);
        // The time zone topic comes from AppUtils and does not depend on the locale, so it is read
        // once and expected in every topic set below.
        String zone = AppUtils.getTimeZoneTag();
        // Five topics on the first day: region, language, locale id, license and time zone.
        assertEquals(5, subscribeOnNewDay().size());

        // Later the same day: no calls and no event.
        int calls = FirebaseMessaging.getInstance().getTopicCalls().size();
        // No reset of the send time here, so this second call on the same day must make no topic
        // call.
        PushManager.getInstance(app).subscribeCommonTopics();
        assertEquals(calls, FirebaseMessaging.getInstance().getTopicCalls().size());
        // The single track_user_info event comes from the first run; the same-day call sent none.
        assertEquals(1, server.events.stream().filter("track_user_info"::equals).count());

        // A new day, nothing changed: nothing is dropped.
        assertTrue(subscribeOnNewDay().stream().allMatch(c -> c.startsWith("subscribe ")));

        // Chinese (Taiwan): its own code for language and locale; the old three are dropped.
        Locale.setDefault(Locale.TAIWAN);
        List<String> changed = subscribeOnNewDay();
        // Only the region, language and locale id topics changed for zh_TW, so only those three
        // are unsubscribed. The license and time zone topics are kept.
        assertEquals(Set.of("unsubscribe region_us", "unsubscribe lang_en", "unsubscribe locale_id_en_us"),
                Set.copyOf(changed.stream().filter(c -> c.startsWith("unsubscribe ")).toList()));
        // Taiwan gets region_tw and the mixed-case lang_zh_TW and locale_id_zh_TW, unlike the
        // lowercase forms used for US English.
        assertEquals(Set.of("region_tw", "lang_zh_TW", "locale_id_zh_TW", "license_free", zone),
                FirebaseMessaging.getInstance().getTopics());

        // A language the app is not translated into: misc.
        Locale.setDefault(new Locale("sw", "KE"));
        subscribeOnNewDay();
        // sw_KE still gives region_ke, but both the language and locale id topics fall back to
        // misc.
        assertEquals(Set.of("region_ke", "lang_misc", "locale_id_misc", "license_free", zone),
                FirebaseMessaging.getInstance().getTopics());
        assertEquals("lang_misc", PushPrefs.getLanguageTopic(app));
        // The tracked locale_id follows the same misc fallback as the topic.
        assertEquals("misc", server.last("track_user_info").get("locale_id"));
    }
}
