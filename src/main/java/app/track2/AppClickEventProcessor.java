/*
 * Builds the "_appClick" payload with _event_type 3 from header fields, composeEventData output,
 * the fixed name and the base properties merged with the event's original ones. process stores the
 * payload on the event, runs markFirstTimeDone and logs it. If building failed, process returns
 * null and leaves the event unchanged.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppClickEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_AD_CLICK;

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setCustomEventName("_appClick");
        JSONObject payload = buildEventJson(event);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        event.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(event);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppClick", event.getTrackEventData().toString());
        return event;
    }

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 3);
            EventPayloads.composeEventData(eventJson, event);
            // Put after composeEventData so this name wins over any value it set.
            eventJson.put("_event_name", "_appClick");

            // properties
            JSONObject base = EventPayloads.buildBaseProperties(event);
            JSONObject merged = EventPayloads.mergeProperties(base, event.getOriginalProperties());
            // A null merge writes properties as an empty string and leaves out user properties.
            if (DataCheckUtils.isNull(merged)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, merged);
                EventPayloads.putUserProperties(eventJson, event);
            }
        } catch (JSONException e) {
            // Here a JSONException is only logged, with no EventBuilder report, and the method
            // returns null, which makes process return null too.
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }

        return eventJson;
    }
}
