/*
 * Builds the "_appStart" payload with _event_type 1 from header fields, composeEventData output,
 * the fixed name and the base properties. It then stores the payload on the event, runs
 * markFirstTimeDone and logs it. When building fails, process returns null and the event keeps its
 * earlier data.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppStartEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_START;

    @Override
    public TrackEvent process(TrackEvent trackEvent) {

        trackEvent.setCustomEventName("_appStart");

        JSONObject payload = buildEventJson(trackEvent);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        } else {
            trackEvent.setTrackEventData(payload);
        }

        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppStart", trackEvent.getTrackEventData().toString());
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
            // Put after composeEventData so this fixed name replaces any earlier one.
            eventJson.put("_event_name", "_appStart");

            //start prepare properties
            JSONObject base = EventPayloads.buildBaseProperties(event);
            // Only base properties go in; the event's original properties are not merged here,
            // unlike in the "_appLogin" or "_appPur" builders. A null base gives an empty-string
            // properties field and no user properties.
            if (DataCheckUtils.isNull(base)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, base);
                EventPayloads.putUserProperties(eventJson, event);
            }
            //finish prepare properties
        } catch (JSONException e) {
            // The failure is reported to EventBuilder with code 20001, logged, and turned into
            // null.
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventAppStart", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }


        return eventJson;
    }
}
