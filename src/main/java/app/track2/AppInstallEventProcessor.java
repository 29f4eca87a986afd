/*
 * Builds the "_appInstall" payload with _event_type 1 from header fields, composeEventData output,
 * the fixed name and the base properties only, and stores it on the event. On the first install
 * report with no stored first activation time, process also records the event's track time as the
 * first activation time. That time is written both into the editing content kept by SdcardStorage
 * and into SpHelper, before markFirstTimeDone runs and the payload is logged.
 */
package app.track2;

import app.analytics.EventBuilder;
import app.analytics.EventPayloads;
import app.analytics.SdcardStorage;
import app.analytics.SpHelper;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallEventProcessor extends EventProcessor {
    private static final EventType eventType = EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL;

    @Override
    protected TrackEvent process(TrackEvent trackEvent) {
        trackEvent.setCustomEventName("_appInstall");
        JSONObject payload = buildEventJson(trackEvent);
        if (DataCheckUtils.isNull(payload)) {
            return null;
        }
        trackEvent.setTrackEventData(payload);
        // Two SpHelper keys guard the one-time write: the block runs only while
        // first_activation_time is empty and is_track_appinstall is still false.
        boolean isTrackAppInstall = SpHelper.getBoolWithDefault("is_track_appinstall", false);
        if (DataCheckUtils.isEmpty(SpHelper.getString("first_activation_time"))) {
            if (!isTrackAppInstall) {
                // The flag is set before the editing content is read. If that content is empty or
                // fails to parse, later installs skip this block and first_activation_time stays
                // empty.
                SpHelper.putBool("is_track_appinstall", true);
                String editingContent = SdcardStorage.getInstance(SdkGlobal.getInstance().getContext()).readEditingContent();
                if (!DataCheckUtils.isEmpty(editingContent)) {
                    try {
                        JSONObject object = new JSONObject(editingContent);
                        // The time is stored as text: a track time of 1234 becomes "1234" both
                        // here and in SpHelper.
                        object.put("firstActivationTime", String.valueOf(trackEvent.getTrackTime()));
                        SdcardStorage.getInstance(SdkGlobal.getInstance().getContext()).writeEditingContent(object.toString());
                        SpHelper.putString("first_activation_time", String.valueOf(trackEvent.getTrackTime()));
                    } catch (JSONException e) {
                        // A parse or put failure is only logged; the payload is still kept and the
                        // event is returned.
                        SdkGlobal.getInstance().getReporter().error(e);
                    }
                }
            }
        }
        EventPayloads.markFirstTimeDone(trackEvent);
        SdkGlobal.getInstance().getReporter().info("SolarEngineSDK.TrackerEventAppInstall", trackEvent.getTrackEventData().toString());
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
            eventJson.put("_event_name", "_appInstall");

            JSONObject base = EventPayloads.buildBaseProperties(event);
            if (DataCheckUtils.isNull(base)) {
                eventJson.put("properties", "");
            } else {
                EventPayloads.putProperties(eventJson, base);
                EventPayloads.putUserProperties(eventJson, event);
            }
        } catch (JSONException e) {
            EventBuilder.reportEvent(20001, e.toString(), event, "SolarEngineSDK.TrackerEventAppInstall", "composeProperties()", 0);
            SdkGlobal.getInstance().getReporter().error(e);
            return null;
        }
        return eventJson;
    }
}
