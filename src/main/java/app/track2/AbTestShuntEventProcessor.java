/*
 * Turns an A/B-test shunt TrackEvent into its JSON payload. process renames the event
 * "_abtesting_shunt" and calls buildEventJson. That method writes the header fields, lets
 * EventPayloads.composeEventData add the event data, fixes the name, and adds the base properties
 * merged with the event's original properties. On success the payload is stored on the event,
 * markFirstTimeDone runs and the payload text is logged. If building fails, process returns null
 * and leaves the event's data as it was.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbTestShuntEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT;

    @Override
    public TrackEvent process(TrackEvent trackEvent) {
        trackEvent.setCustomEventName("_abtesting_shunt");
        JSONObject payload = buildEventJson(trackEvent);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        trackEvent.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAbtestShunt", trackEvent.getTrackEventData().toString());
        return trackEvent;
    }

    /**
     * Returns null only after a JSONException. A null merge result is not treated as an error; it
     * gives an empty-string properties field and no user properties.
     */
    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();

        try {
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 2);
            EventPayloads.composeEventData(eventJson, event);
            // Put after composeEventData so this name overrides whatever it wrote.
            eventJson.put("_event_name", "_abtesting_shunt");

            JSONObject base = EventPayloads.buildBaseProperties(event);
            JSONObject merged = EventPayloads.mergeProperties(base, event.getOriginalProperties());
            if (DataCheckUtils.isNull(merged)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, merged);
                EventPayloads.putUserProperties(eventJson, event);
            }

        } catch (JSONException e1) {
            // The failure is reported to EventBuilder with code 20001, this class's tag and a
            // method label, then logged, and the method returns null.
            EventBuilder.reportEvent(20001, e1.toString(), event, "SolarEngineSDK.TrackerEventAbtestShunt", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e1);
            return null;
        }

        return eventJson;
    }
}
