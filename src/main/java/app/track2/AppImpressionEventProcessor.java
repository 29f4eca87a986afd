/*
 * Builds the "_appImp" payload with _event_type 3 from header fields, composeEventData output, the
 * fixed name, and the base properties merged with the event's original properties plus user
 * properties. process stores the payload on the event, runs markFirstTimeDone and logs it under
 * the impression tag. When building failed, process returns null and leaves the event's data as it
 * was.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppImpressionEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION;

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setCustomEventName("_appImp");
        JSONObject payload = buildEventJson(event);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        event.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(event);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppImpression", event.getTrackEventData().toString());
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
            // Put after composeEventData so this fixed name is the one sent.
            eventJson.put("_event_name", "_appImp");

            // properties
            JSONObject base = EventPayloads.buildBaseProperties(event);
            JSONObject merged = EventPayloads.mergeProperties(base, event.getOriginalProperties());
            // With no merged properties, the field is an empty string and user properties are
            // skipped.
            if (DataCheckUtils.isNull(merged)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, merged);
                EventPayloads.putUserProperties(eventJson, event);
            }
        } catch (JSONException e) {
            // The JSONException goes to EventBuilder with code 20001 and to the logger, then the
            // method returns null.
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventAppImpression", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }

        return eventJson;
    }
}
