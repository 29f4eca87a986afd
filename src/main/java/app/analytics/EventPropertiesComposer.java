package app.analytics;

import android.os.Build;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.state.PermissionChecker;
import app.track.SdkGlobal;
import app.track2.EventType;
import app.track2.TrackEventModel;
import app.util.DataCheckUtils;
import config.ApiConfig;

/**
 * Composes global event properties with SDK metadata and common fields
 */
public class EventPropertiesComposer {

    /**
     * Compose event data with SDK metadata and device information
     */
    public static void composeEventData2(JSONObject jsonObject, TrackEventModel trackEvent) {
        try {
            PermissionChecker permissionChecker = SdkGlobal.getInstance().getInstallState();
            int version = ApiConfig.getVersion();
            // Set app key based on event type and package type
            if (trackEvent.getTrackEventType() == EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT && trackEvent.getCustomEventName().equals("sdkRCRequestCost")) {
                jsonObject.put("_appkey", version == 1 ? "INTERNAL_APP_KEY_1" : "INTERNAL_APP_KEY_2");
            } else if (trackEvent.getTrackEventType() == EventType.TRACK_EVENT_TYPE_DELETE && trackEvent.getCustomEventName().equals("_delete")) {
                jsonObject.put("_appkey", version == 1 ? "INTERNAL_APP_KEY_1" : "INTERNAL_APP_KEY_2");
            } else {
                jsonObject.put("_appkey", SdkGlobal.getInstance().getAppId());
            }
            jsonObject.put("_source_type", "sdk");
            jsonObject.put("_account_id", SdkGlobal.getInstance().getRuntimeInfo().getAccountId());
            jsonObject.put("_visitor_id", SdkGlobal.getInstance().getRuntimeInfo().getVisitorId().replace("\\u0001", ""));
            jsonObject.put("_session_id", SdkGlobal.getInstance().getDeviceId());
            jsonObject.put("_uuid", SdkGlobal.getInstance().getInstallState().getUuid());
            // Add ADID if allowed
            if (!SdkGlobal.getInstance().getConfig().isIdentifierCollectionDisabled()) {
                String adid = SpHelper.getStringWithDefault("adid", "");
                if(DataCheckUtils.isNotEmpty(adid)){
                    jsonObject.put("_gaid", adid);
                }
                String androidId = SpHelper.getString("android_id");
                if (DataCheckUtils.isNotEmpty(androidId)) {
                    jsonObject.put("_android_id", androidId);
                }
            }
            // Add User-Agent
            jsonObject.put("_ua", SpHelper.getString("ua"));
            try {
                HashMap<String, Object> distinctIdInfo = (HashMap) OsUtil.getDistinctIdInfo();
                String distinctId = (String) distinctIdInfo.get("distinctId");
                int distinctIdType = (int) distinctIdInfo.get("distinctIdType");
                if (DataCheckUtils.isNotEmpty(distinctId)) {
                    jsonObject.put("_distinct_id", distinctId.trim());
                    jsonObject.put("_distinct_id_type", distinctIdType);
                }
            } catch (Exception e) {
                EventBuilder.reportEvent(20005, e.toString(), trackEvent, "SolarEngineSDK.ComposeEventDataUtil", "composeEventData()", 0);
                SdkGlobal.getInstance().getReporter().reportException(e);
            }
            if (trackEvent.getTrackEventType() == EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT && trackEvent.getCustomEventName().equals("sdkRCRequestCost")) {
                jsonObject.put("_tenant_id", "INTERNAL_TENANT_ID");
            } else {
                jsonObject.put("_tenant_id", SdkGlobal.getInstance().getUserId());
            }
            jsonObject.put("_build_id", String.valueOf(Build.ID));
            jsonObject.put("_out", trackEvent.getTrackTime());
            jsonObject.put("_upt", OsUtil.getBootTime());
            jsonObject.put("_package_type", ApiConfig.getVersion());
        } catch (JSONException e) {
            EventBuilder.reportEvent(20001, e.toString(), trackEvent, "SolarEngineSDK.ComposeEventDataUtil", "composeEventData()", 0);
            SdkGlobal.getInstance().getReporter().reportException(e);
        }
    }
}
