/*
 * Builds the "_appReg" payload with _event_type 3 from header fields, composeEventData output, the
 * fixed name, and the base properties merged with the event's original properties plus user
 * properties. process stores the payload on the event, runs markFirstTimeDone and logs it under
 * the register tag.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONObject;

final class AppRegisterEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER;

    @Override
    public TrackEvent process(TrackEvent event) {

        event.setCustomEventName("_appReg");

        JSONObject payload = buildEventJson(event);
        // A payload that failed part-way is dropped, not sent with missing fields.
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }

        event.setTrackEventData(payload);
        EventPayloads.markFirstTimeDone(event);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppRegister", event.getTrackEventData().toString());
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
            // Put after composeEventData so this fixed name wins.
            eventJson.put("_event_name", "_appReg");

            // prepare properties
            JSONObject base = EventPayloads.buildBaseProperties(event);
            JSONObject merged = EventPayloads.mergeProperties(base, event.getOriginalProperties());
            // When the merge yields null, properties becomes an empty string and user properties
            // are left out.
            if (DataCheckUtils.isNull(merged)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, merged);
                EventPayloads.putUserProperties(eventJson, event);
            }

        } catch (Exception e) {
            // Because Exception is caught, runtime failures inside the EventPayloads helpers are
            // handled like JSON errors. They are reported to EventBuilder with code 20001, logged,
            // and the method returns null.
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventAppRegister", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }
        return eventJson;
    }
}
