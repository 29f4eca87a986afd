/*
 * Builds the "_appCrash" payload with _event_type 2 from header fields, composeEventData output,
 * the fixed name and the base properties merged with the event's original ones. It then stores the
 * payload on the event, runs markFirstTimeDone and logs it.
 */
package app.track2;

import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppCrashEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APP_CRASH;

    @Override
    public TrackEvent process(TrackEvent trackEvent) {
        trackEvent.setCustomEventName("_appCrash");
        // No null check is needed here: buildEventJson returns its object on every path, so
        // getTrackEventData below does not yield null.
        trackEvent.setTrackEventData(buildEventJson(trackEvent));
        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackEventAppCrash", trackEvent.getTrackEventData().toString());
        return trackEvent;
    }

    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();

        try {
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 2);
            EventPayloads.composeEventData(eventJson, event);
            // Put after composeEventData so this fixed name replaces any _event_name written
            // there.
            eventJson.put("_event_name", "_appCrash");

            // build properties
            JSONObject base = EventPayloads.buildBaseProperties(event);
            JSONObject merged = EventPayloads.mergeProperties(base, event.getOriginalProperties());
            // A null merge gives an empty-string properties field and no user properties.
            if (DataCheckUtils.isNull(merged)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, merged);
                EventPayloads.putUserProperties(eventJson, event);
            }
        } catch (JSONException e) {
            // The JSONException is only logged. Fields written before it stay, and the object is
            // still returned.
            SdkGlobal.getInstance().getReporter().error(e);
        }

        return eventJson;
    }
}
