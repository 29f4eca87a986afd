/*
 * Tests attribution polling against the test server: once this install's _appInstall has gone out,
 * the SDK polls the attribution endpoint and hands the app's callback either the user data or a
 * failure code. Each test registers a fresh callback through results(), sets the server's held
 * answer, and waits with await(), because the callback fires on SDK threads. The held settings
 * interval is shared by all tests in the class and set once. The held attribution answer is
 * cleared after every test.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.SpHelper;
import app.tracking.AttributionService;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest extends TrackTestSupport {

    @BeforeClass
    public static void prepareServer() throws Exception {
        // Polls 3 s apart rather than 10 s.
        server.settings.hold(new JSONObject().put("attRequestInterval", 1));
    }

    @After
    public void reset() throws Exception {
        // Drops this test's held answer so that later polls do not receive it.
        server.attribution.hold(null);
    }

    /**
     * Sets the app's attribution callback; what it is handed (user data or failure code) goes
     * into the list.
     */
    private static List<Object> results() {
        // A copy-on-write list, because SDK threads add to it while the test thread calls
        // contains() in a loop.
        List<Object> results = new CopyOnWriteArrayList<>();
        // Replaces whatever callback an earlier call set on the shared config, so only this list
        // receives from now on.
        SdkGlobal.getInstance().getConfig().setAttributionCallback(new AttributionCallback() {
            @Override
            public void onSuccess(JSONObject userData) {
                results.add(userData.toString());
            }

            @Override
            public void onFailure(int errorCode) {
                results.add(errorCode);
            }
        });
        return results;
    }

    /**
     * Waits up to 15 s for the callback to be handed expected. Pollers of earlier tests' installs
     * may still run and hand on their own results too.
     */
    private static boolean await(List<Object> results, Object expected) throws InterruptedException {
        // Checks every 50 ms, which gives at most 300 sleeps. It matches with contains() rather
        // than by size, so extra results from other pollers do not matter.
        for (int waited = 0; !results.contains(expected) && waited < 15000; waited += 50) {
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a timeout returns false for assertTrue to report
        // instead of throwing.
        return results.contains(expected);
    }

    @Test
    public void afterTheInstallIsSentAttributionIsPolledUntilItIsThereThenCachedAndHandedOn() throws Exception {
        List<Object> results = results();
        TrackTestSupport.mine(server.events, "_appInstall", 1);
        // Gives the first poll up to 10 s to arrive before the answer is set.
        for (int waited = 0; server.attribution.requests().isEmpty() && waited < 10000; waited += 50) {
            Thread.sleep(50);
        }
        assertFalse("no pending request", server.attribution.requests().isEmpty());
        JSONObject userData = new JSONObject().put("channel", "ads").put("campaign", "spring");
        // The data is held only after a request has come in, so the callback shows that polling
        // went on past earlier answers.
        server.attribution.hold(userData);

        assertTrue(await(results, userData.toString()));
        // On success the same JSON string is kept in shared preferences under attribution_cache.
        assertEquals(userData.toString(), SpHelper.getString("attribution_cache"));
        assertEquals(0, server.attribution.refused());
        assertEquals("APP_KEY", server.attribution.requests().get(0).getString("_appkey"));
    }

    @Test
    public void aStatusStartingWith1Or2IsAFailureWithThatCodeAndNothingIsCached() throws Exception {
        List<Object> results = results();
        // The held status answers whichever poll arrives next, so there is no wait for the install
        // here.
        server.attribution.holdStatus(2001);
        assertTrue(await(results, 2001));
        // A failure leaves the cache at "".
        assertEquals("", SpHelper.getString("attribution_cache"));
    }

    @Test
    public void pendingAnswersEndAtTheRetryLimitWith1002() throws Exception {
        List<Object> results = results();
        // These lines change the shared SdkConfig directly, so that a single answer without data
        // reaches the limit, since no answer is held after reset().
        SdkGlobal.getInstance().getSdkConfig().attRetryLimit = 1;
        SdkGlobal.getInstance().getSdkConfig().attRequestInterval = 1;
        // Starts a poll run directly instead of waiting for the one the install triggers.
        new AttributionService().requestAttribution();
        assertTrue(await(results, 1002));
    }
}
