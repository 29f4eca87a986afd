/*
 * Tests the SDK's remote settings. At start they are fetched from rule.url, stored under
 * setting_data and applied to SdkConfig, and they can move the event receiver to another domain.
 * They are then polled on a clamped interval, with failed polls retried. The private restart()
 * resets the SDK and sets api.url, and can instead seed stored settings, before calling init
 * itself. The @After method puts back the system properties and the held answer that these steps
 * change.
 */
package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.SpHelper;
import standin.SettingsHandler;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TrackTestSupport {

    @After
    public void reset() throws Exception {
        // Restores the URLs pointing at the test server, because restart() and the retry step
        // change them.
        System.setProperty("api.url", server.baseUrl());
        System.setProperty("rule.url", server.baseUrl() + "rule/config/global/info");
        server.settings.hold(new JSONObject());
    }

    /**
     * Starts the SDK again, once this test's first events are out, with api.url at apiUrl and,
     * when stored is given, only these stored settings (no server answers the settings request).
     * Returns the number of settings requests before.
     */
    private static int restart(String apiUrl, JSONObject stored) throws Exception {
        // Waits for this launch's start and for the store to drain, so the reset does not cut off
        // sends already in progress.
        TrackTestSupport.mine(server.events, "_appStart", 1);
        TrackTestSupport.awaitStates("se_track_event", -1);
        TrackTestSupport.resetSdk();
        if (stored != null) {
            // No settings are served at this path, so only the value stored in setting_data can
            // apply.
            System.setProperty("rule.url", server.baseUrl() + "no-settings/");
            SpHelper.putString("setting_data", stored.toString());
        }
        System.setProperty("api.url", apiUrl);
        // Counted before init, because init fetches settings at once.
        int before = server.settings.requests().size();
        // Calls init directly because api.url has to be set between the reset and init.
        Tracker.getInstance().init(RuntimeEnvironment.getApplication(), "APP_KEY", "TENANT_ID", new SdkConfig.Builder().enable().build());
        return before;
    }

    @Test
    public void settingsAreFetchedAtStartStoredAppliedPolledAtTheClampedIntervalAndRetried() throws Exception {
        String domain = server.baseUrl().substring("http://".length(), server.baseUrl().length() - 1);
        JSONObject settings = new JSONObject().put("receiverDomain", domain).put("receiverTimeout", 7)
                .put("receivertRetryTimes", 4).put("settingInterval", 3600).put("settingPolingMinRange", 1)
                .put("settingPolingMaxRange", 2).put("settingRetryTimes", 1);
        server.settings.hold(settings);
        // api.url points at gone/, so the "moved" event below arrives only if receiverDomain has
        // taken over.
        int before = restart(server.baseUrl() + "gone/", null);

        List<SettingsHandler.Request> requests = server.settings.requests();
        // Waits for the start fetch plus one poll.
        for (int waited = 0; requests.size() < before + 2 && waited < 10000; waited += 50) {
            Thread.sleep(50);
            requests = server.settings.requests();
        }
        assertEquals("APP_KEY", requests.get(before).body.getString("_appkey"));
        // settingInterval is 3600 s, but the poll range is 1 to 2 s, so the poll should come about
        // 2 s after the fetch, roughly 2000 ms. The window from 1800 to 4000 ms allows for
        // scheduling delay.
        long gap = requests.get(before + 1).millis - requests.get(before).millis;
        assertTrue("polled after " + gap + " ms, not the 2 s maximum", gap > 1800 && gap < 4000);
        assertEquals(settings.toString(), SpHelper.getString("setting_data"));
        assertEquals(7, SdkGlobal.getInstance().getSdkConfig().receiverTimeout);
        assertEquals(4, SdkGlobal.getInstance().getSdkConfig().receiverRetryTimes);
        // The receiver is now at the settings' domain, not at api.url.
        Tracker.getInstance().track("moved", null);
        assertEquals(1, TrackTestSupport.mine(server.events, "moved", 1).size());

        // A failed poll is retried once (settingRetryTimes) and then waits for the next poll.
        AtomicInteger failed = new AtomicInteger();
        // Counts every request and answers 500 with no body.
        server.handle("/refuse/", exchange -> {
            failed.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        // The next poll and its retries go to this failing path.
        System.setProperty("rule.url", server.baseUrl() + "refuse/");
        // Two failures means the poll plus its one retry. The extra 300 ms in await would have
        // caught a third.
        await(failed, 2);
        assertEquals(2, failed.get());
    }

    @Test
    public void storedSettingsApplyAtStartUnderTheServersKeyNames() throws Exception {
        // garbled/ answers "OK", which the SDK cannot read. It therefore retries the batch that
        // "retried" leads, and every try is counted.
        AtomicInteger attempts = countAt("/garbled/", "retried");
        // Stores only the retry count, under the server's key, and makes garbled/ the receiver.
        restart(server.baseUrl() + "garbled/", new JSONObject().put("receivertRetryTimes", 1));
        Tracker.getInstance().track("retried", null);
        await(attempts, 2);
        assertEquals("first try and 1 retry", 2, attempts.get());
    }
}
