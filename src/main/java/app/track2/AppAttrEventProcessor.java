/*
 * Builds the "_appAttr" payload for a TrackEvent. The payload holds header fields with _event_type
 * 3, data from EventPayloads.composeEventData, the fixed name, and the base properties merged with
 * the event's original properties plus user properties. process stores the result on the event,
 * runs markFirstTimeDone and logs it under the SE.TrackerEventAppAttr tag. When building fails,
 * process returns null without touching the event.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class AppAttrEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APP_ATTR;

    @Override
    protected TrackEvent process(TrackEvent trackEvent) {
        trackEvent.setCustomEventName("_appAttr");
        JSONObject payload = buildEventJson(trackEvent);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        trackEvent.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SE.TrackerEventAppAttr", trackEvent.getTrackEventData().toString());
        return trackEvent;

    }

    /**
     * The puts happen in sequence, so a JSONException part-way leaves a half-filled object, which
     * is discarded rather than returned.
     */
    private JSONObject buildEventJson(TrackEvent event) {
        JSONObject eventJson = new JSONObject();

        try {
            eventJson.put("_type", "event");
            eventJson.put("_ts", event.getTrackTime());
            eventJson.put("_event_id", event.getUuid());
            eventJson.put("_event_type", 3);
            EventPayloads.composeEventData(eventJson, event);
            // Put after composeEventData so this fixed name replaces any earlier one.
            eventJson.put("_event_name", "_appAttr");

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
            // The failure is reported to EventBuilder with code 20001 and logged before the null
            // result.
            EventBuilder.reportEvent(20001, e.toString(), event, "SE.TrackerEventAppAttr", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }
        return eventJson;
    }
}
