/*
 * Builds the "_appEnd" payload with _event_type 1 and stores it on the TrackEvent. process then
 * runs markFirstTimeDone and logs the payload. If buildEventJson failed, process returns null
 * without changing the event.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEndEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_QUIT;

    @Override
    protected TrackEvent process(TrackEvent trackEvent) {
        trackEvent.setCustomEventName("_appEnd");
        JSONObject payload = buildEventJson(trackEvent);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        trackEvent.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppEnd", trackEvent.getTrackEventData().toString());
        return trackEvent;

    }

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();

        try {
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 1);
            EventPayloads.composeEventData(eventJson, event);
            // Written after composeEventData so this fixed name replaces any _event_name set
            // there.
            eventJson.put("_event_name", "_appEnd");

            // Only the base properties are used here; the event's original properties are not
            // merged in.
            JSONObject base = EventPayloads.buildBaseProperties(event);
            // A null base gives an empty-string properties field and no user properties.
            if (DataCheckUtils.isNull(base)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, base);
                EventPayloads.putUserProperties(eventJson, event);
            }

        } catch (JSONException e) {
            // The failure is reported to EventBuilder with code 20001, logged, and turned into a
            // null result.
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventAppEnd", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }
        return eventJson;
    }
}
