package app.track;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.event.BuiltinEventType;
import app.track2.EventType;
import app.track2.TrackEvent;
import app.util.Constants;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest extends TrackTestSupport {

    private static JSONObject sent(String name) throws Exception {
        List<JSONObject> events = TrackTestSupport.mine(server.events, name, 1);
        assertEquals(name, 1, events.size());
        return events.get(0);
    }

    @Test
    public void eachTypeGoesThroughItsProcessor() throws Exception {
        Object[][] table = {
                {EventType.TRACK_EVENT_TYPE_APP_ATTR, "_appAttr", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, "_appImp", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, "_appReg", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "_appLogin", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_ORDER, "_appOrder", 3},
                {EventType.TRACK_EVENT_TYPE_AD_CLICK, "_appClick", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE, "_appPur", 3},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "_appViewScreen", 2},
                {EventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "_applicationClick", 2},
                {EventType.TRACK_EVENT_TYPE_DIVERSION_SERVICE, "_diversion_service", 2},
                {EventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT, "_abtesting_shunt", 2},
                {EventType.TRACK_EVENT_TYPE_APP_CRASH, "_appCrash", 2},
                {EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, "level_done", 4},
        };
        for (Object[] row : table) {
            Tracker.getInstance().dispatch(new TrackEvent((EventType) row[0], (String) row[1], null,
                    new JSONObject().put("k", "v"), new JSONObject().put("c", 1)));
        }
        for (Object[] row : table) {
            JSONObject event = sent((String) row[1]);
            assertEquals(row[1].toString(), row[2], event.getInt("_event_type"));
            assertEquals("v", event.getJSONObject("properties").getString("k"));
            assertEquals(1, event.getJSONObject("custom_properties").getInt("c"));
            assertEquals("APP_KEY", event.getString("_appkey"));
        }

        TrackEvent timer = new TrackEvent(EventType.TRACK_EVENT_TYPE_TIMER_EVENT, "loading", null, null, null);
        Thread.sleep(100);
        Tracker.getInstance().dispatch(timer);
        TrackEvent userSet = new TrackEvent(EventType.TRACK_EVENT_TYPE_USER_SET, "", null, null, null);
        userSet.setUserSetType("set-once");
        userSet.setFinalProperties(new JSONObject().put("vip", true));
        Tracker.getInstance().dispatch(userSet);
        Tracker.getInstance().dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_DELETE, "", null, null, null));
        Tracker.getInstance().track("sdkRCRequestCost", null);

        assertTrue(sent("loading").getJSONObject("properties").getLong("_duration") >= 100);
        JSONObject record = sent("userset");
        assertEquals("set-once", record.getString("_userset_type"));
        assertTrue(record.getJSONObject("custom_properties").getBoolean("vip"));
        JSONObject delete = sent("_delete");
        assertEquals(-1, delete.getInt("_event_type"));
        assertEquals(Constants.INTERNAL_APP_KEY, delete.getString("_appkey"));
        JSONObject cost = sent("sdkRCRequestCost");
        assertEquals(-1, cost.getInt("_event_type"));
        assertEquals(Constants.INTERNAL_TENANT_ID, cost.getString("_tenant_id"));
    }

    @Test
    public void firstTimeFlagHoldsOncePerName() throws Exception {
        Tracker.getInstance().track("tutorial", null);
        Tracker.getInstance().track("tutorial", null);
        Tracker.getInstance().track("share", null);
        List<JSONObject> tutorial = TrackTestSupport.mine(server.events, "tutorial", 2);
        tutorial.sort(java.util.Comparator.comparingInt(e -> e.optJSONObject("properties").optInt("_log_count")));
        assertTrue(tutorial.get(0).getJSONObject("properties").getBoolean("_is_first_time"));
        assertFalse(tutorial.get(1).getJSONObject("properties").getBoolean("_is_first_time"));
        assertTrue(sent("share").getJSONObject("properties").getBoolean("_is_first_time"));
        assertTrue(sent("_appInstall").getJSONObject("properties").getBoolean("_is_first_day"));
    }

    @Test
    public void identityAndProfileReachTheirEvents() throws Exception {
        Tracker tracker = Tracker.getInstance();
        tracker.identify("visitor\u0001-1");
        tracker.setAccountId("account-1");
        tracker.updateProfile(BuiltinEventType.AppStart, new JSONObject().put("plan", "pro"));
        try {
            tracker.dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null));
            tracker.track("after_login", null);
            JSONObject custom = sent("after_login");
            assertEquals("visitor-1", custom.getString("_visitor_id"));
            assertEquals("account-1", custom.getString("_account_id"));
            assertFalse(custom.getJSONObject("custom_properties").has("plan"));
            assertEquals(tracker.getDistinctId(), custom.getString("_distinct_id"));
            JSONObject start = TrackTestSupport.mine(server.events, "_appStart", 2).stream()
                    .filter(e -> "visitor-1".equals(e.optString("_visitor_id"))).findFirst().get();
            assertEquals("pro", start.getJSONObject("custom_properties").getString("plan"));
        } finally {
            tracker.updateProfile(BuiltinEventType.AppStart, new JSONObject());
        }
    }
}
