/*
 * Rewrites an event's JSON: eventData is parsed, and the gaid from the install state is added
 * unless identifier collection is disabled. For an _appInstall event, the install-referrer values
 * cached in preferences are copied into its properties object. The result is serialized back only
 * at the end, so a JSONException, such as from unparsable eventData, leaves eventData unchanged
 * and is only reported.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.TrackEvent;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * Adds the gaid and the cached install-referrer fields to the event payload;
 * the referrer fields are only added to an _appInstall event.
 */
public class InstallReferrerInjector {

    /**
     * Inject installation referrer params into JSON event data
     */
    public static void addInstallReferrerParams(TrackEvent trackEvent) {
        try {
            String gaid = SdkGlobal.getInstance().getInstallState().getAdid();

            JSONObject jsonObj = new JSONObject(trackEvent.eventData);
            // The gaid comes from the install state, which AdidCollector fills, so events
            // processed before any id is set carry no _gaid.
            if (DataCheckUtils.isNotEmpty(gaid) && !SdkGlobal.getInstance().getConfig().isIdentifierCollectionDisabled()) {
                jsonObj.put("_gaid", gaid);
            }

            if (jsonObj.optString("_event_name").equals("_appInstall")) {
                // Install events without a properties object get no referrer fields; none is
                // created.
                if (DataCheckUtils.isNotNull(jsonObj.optJSONObject("properties"))) {
                    // optJSONObject returns the nested object itself, so puts here show up when
                    // jsonObj is serialized.
                    JSONObject properties = jsonObj.optJSONObject("properties");
                    String installReferrer = SpHelper.getStringWithDefault("install_referrer", "");
                    if (DataCheckUtils.isNotEmpty(installReferrer)) {
                        properties.put("_install_referrer", installReferrer);
                    }

                    long referrerClickTimestampSeconds = SpHelper.getLong("referrer_click_timestamp_seconds");
                    // Each timestamp is added only when positive, so absent or zero stored values
                    // leave the key out.
                    if (referrerClickTimestampSeconds > 0L) {
                        properties.put("_referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
                    }

                    long installBeginTimestampSeconds = SpHelper.getLong("install_begin_timestamp_seconds");
                    if (installBeginTimestampSeconds > 0L) {
                        properties.put("_install_begin_timestamp_seconds", installBeginTimestampSeconds);
                    }

                    long referrerClickTimestampServerSeconds = SpHelper.getLong("referrer_click_timestamp_server_seconds");
                    if (referrerClickTimestampServerSeconds > 0L) {
                        properties.put("_referrer_click_timestamp_server_seconds", referrerClickTimestampServerSeconds);
                    }

                    long installBeginTimestampServerSeconds = SpHelper.getLong("install_begin_timestamp_server_seconds");
                    if (installBeginTimestampServerSeconds > 0L) {
                        properties.put("_install_begin_timestamp_server_seconds", installBeginTimestampServerSeconds);
                    }

                    String installVersion = SpHelper.getStringWithDefault("install_version", "");
                    if (DataCheckUtils.isNotEmpty(installVersion)) {
                        properties.put("_install_version", installVersion);
                    }

                    // The instant flag is sent only when some referrer data exists, that is, when
                    // a version or referrer string is cached.
                    if (DataCheckUtils.isNotEmpty(installVersion) || DataCheckUtils.isNotEmpty(installReferrer)) {
                        properties.put("_google_play_instant", SpHelper.getBool("google_play_instant"));
                    }
                }
            }
            trackEvent.eventData = jsonObj.toString();
        } catch (JSONException e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
        }
    }
}
