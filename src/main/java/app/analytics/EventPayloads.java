package app.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import app.event.BuiltinEventType;
import app.track.SdkGlobal;
import app.track.TrackDataCache;
import app.track2.EventType;
import app.track2.TrackEvent;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.Constants;
import app.util.DataCheckUtils;
import config.ApiConfig;

public final class EventPayloads {
    /**
     * Compose event data with SDK metadata and device information
     */
    public static void composeEventData(JSONObject jsonObject, TrackEvent trackEvent) {
        try {
            int version = ApiConfig.getVersion();
            // Set app key based on event type and package type
            if (trackEvent.getTrackEventType() == EventType.TRACK_EVENT_TYPE_CUSTOM_EVENT && trackEvent.getCustomEventName().equals("sdkRCRequestCost")) {
                jsonObject.put("_appkey", Constants.internalAppKey(version));
            } else if (trackEvent.getTrackEventType() == EventType.TRACK_EVENT_TYPE_DELETE && trackEvent.getCustomEventName().equals("_delete")) {
                jsonObject.put("_appkey", Constants.internalAppKey(version));
            } else {
                jsonObject.put("_appkey", SdkGlobal.getInstance().getAppId());
            }
            jsonObject.put("_source_type", "sdk");
            jsonObject.put("_account_id", SdkGlobal.getInstance().getRuntimeInfo().getAccountId());
            jsonObject.put("_visitor_id", SdkGlobal.getInstance().getRuntimeInfo().getVisitorId().replace("\u0001", ""));
            jsonObject.put("_session_id", SdkGlobal.getInstance().getSessionId());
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
                Map<String, Object> distinctIdInfo = OsUtil.getDistinctIdInfo();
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
                jsonObject.put("_tenant_id", Constants.INTERNAL_TENANT_ID);
            } else {
                jsonObject.put("_tenant_id", SdkGlobal.getInstance().getTenantId());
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

    /**
     * merge properties.
     *
     * @param properties properties.
     * @param jsonObject json object.
     * @return merged json object.
     */
    public static JSONObject mergeProperties(final JSONObject properties, final JSONObject jsonObject) {
        final JSONObject mergedProperties = new JSONObject();

        try {
            if (DataCheckUtils.isNull(properties) && DataCheckUtils.isNull(jsonObject)) {
                return null;
            }

            if (!DataCheckUtils.isNull(properties)) {
                final Iterator<String> keys = properties.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    mergedProperties.put(key, properties.get(key));
                }
            }

            if (!DataCheckUtils.isNull(jsonObject)) {
                final Iterator<String> keys = jsonObject.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    mergedProperties.put(key, jsonObject.get(key));
                }
            }
        } catch (final JSONException e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);
        }

        return mergedProperties;
    }

    /**
     * copy properties.
     *
     * @param precedingProperties preceding properties.
     * @param following           following properties.
     */
    public static void copyProperties(
            final JSONObject precedingProperties,
            final JSONObject following) {
        if (DataCheckUtils.isNull(precedingProperties)) {
            return;
        }

        try {
            final Iterator<String> keys = precedingProperties.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                following.put(key, precedingProperties.get(key));
            }
        } catch (final JSONException e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);

        }
    }

    /**
     * build basic properties.
     *
     * @param trackEvent track event.
     */
    public static JSONObject buildBaseProperties(
            final TrackEvent trackEvent) {
        final Context context = SdkGlobal.getInstance().getContext();
        final JSONObject properties = new JSONObject();

        try {
            properties.put("_language", OsUtil.getLanguage());
            properties.put("_time_zone", OsUtil.getTimeZoneOffsetString());
            // The event priority is sent under the _log_count key.
            properties.put("_log_count", trackEvent.getPriority());

            properties.put("_manufacturer", SpHelper.getString("manufacturer"));
            properties.put("_platform", 1);
            properties.put("_os_version", SpHelper.getString("os_version"));

            properties.put("_screen_height", OsUtil.getScreenHeight(context));
            properties.put("_screen_width", OsUtil.getScreenWidth(context));
            properties.put("_density", OsUtil.getDensity(context));

            properties.put("_device_model", SpHelper.getString("device_modle"));
            properties.put("_device_type", OsUtil.isTablet(context) ? 2 : 1); // 1 表示 handset，2 表示 tablet

            properties.put("_network_type", NetworkUtils.getNetworkType(context));

            properties.put("_app_version", OsUtil.getVersionName(context));
            properties.put("_app_version_code", String.valueOf(OsUtil.getVersionCode(context)));
            properties.put("_package_name", OsUtil.getPackageName(context));
            properties.put("_app_name", OsUtil.getAppName(context));

            // 渠道信息
            String channel = SdkGlobal.getInstance().getRuntimeInfo().getChannel();
            // The manifest meta-data value is used only when the runtime channel is null or empty.
            properties.put("_channel", DataCheckUtils.isEmpty(channel) ? OsUtil.getMetaDataString(context, "UMENG_CHANNEL") : channel);

            properties.put("_lib", 1);
            properties.put("_lib_version", "1.2.4.2");

            // 组合 id
            final String combinationId = SpHelper.getStringWithDefault("combination_id", "");
            // The combination id is added only when one is stored. An empty value omits the key
            // rather than sending "".
            if (!DataCheckUtils.isEmpty(combinationId)) {
                properties.put("_combination_id", combinationId);
            }

            // 分组 id 列表
            final String groupIdList = SpHelper.getStringWithDefault("group_id_list", "");

            if (!DataCheckUtils.isEmpty(groupIdList)) {
                // Comma-separated ids become a string array, e.g. "3,7" gives ["3","7"].
                JSONArray jsonArray = AndroidUtils.splitToJsonArray(groupIdList);
                if (DataCheckUtils.isNotNull(jsonArray)) {
                    properties.put("_group_id_list", jsonArray);
                }
            }

            //实验id
            final String experimentGroupIdList = SpHelper.getStringWithDefault("experiments_group_id_list", "");

            if (!DataCheckUtils.isEmpty(experimentGroupIdList)) {
                JSONArray jsonArray = AndroidUtils.splitToJsonArray(experimentGroupIdList);
                if (DataCheckUtils.isNotNull(jsonArray)) {
                    properties.put("_experiment_group_id_list", jsonArray);
                }
            }


            // 时长
            EventType eventType = trackEvent.getTrackEventType();
            // Timer events measure from their own track time. Quit events measure from SDK init
            // time. Other types get no _duration.
            if (eventType == EventType.TRACK_EVENT_TYPE_TIMER_EVENT) {
                // 自定义事件时长
                properties.put("_duration", System.currentTimeMillis() - trackEvent.getTrackTime());
            } else if (eventType == EventType.TRACK_EVENT_TYPE_APPLICATION_QUIT) {
                // application_end 时长
                properties.put("_duration", System.currentTimeMillis() - SdkGlobal.getInstance().getInitTime());
            }

            // 是否为首次启动、首日的标记
            if (SdkGlobal.getInstance().getConfig().isFirstLaunch()) {
                properties.put("_is_first_time", true);
                properties.put("_is_first_day", true);
            }

            // For install events outside the first launch, "first time" means no activation time
            // has been stored yet.
            if (eventType == EventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL && !SdkGlobal.getInstance().getConfig().isFirstLaunch()) {
                // 首次安装标记
                final String firstActivationTime = SpHelper.getString("first_activation_time");
                properties.put("_is_first_time", DataCheckUtils.isEmpty(firstActivationTime));
                if (!DataCheckUtils.isEmpty(firstActivationTime)) {
                    // 是否为首日
                    try {
                        final long activationTime = Long.parseLong(firstActivationTime);
                        Format formatter = new SimpleDateFormat("yyyy-MM-dd");

                        // Compares calendar days in the default time zone. For example, an event
                        // at 23:59 and an activation at 00:01 on the same local date give true.
                        properties.put("_is_first_day", formatter.format(trackEvent.getTrackTime()).equals(formatter.format(activationTime)));
                    } catch (final Exception ex) {
                        // An unparsable activation time falls back to the stored day flag, which
                        // defaults to true.
                        properties.put("_is_first_day", SpHelper.getBoolWithDefault("is_frist_day", true));
                    }
                } else {
                    properties.put("_is_first_day", SpHelper.getBoolWithDefault("is_frist_day", true));
                }
            } else {
                // The first-time flag is keyed by the custom event name and defaults to true until
                // markFirstTimeDone stores false for that name.
                properties.put("_is_first_time", SpHelper.getBoolWithDefault(trackEvent.getCustomEventName(), true));
                properties.put("_is_first_day", SpHelper.getBoolWithDefault("is_frist_day", true));
            }

        } catch (final JSONException e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);
        }

        return properties;
    }

    /**
     * put user properties.
     *
     * @param payload     track payload.
     * @param trackEvent track event.
     */
    public static void putUserProperties(final JSONObject payload, final TrackEvent trackEvent) {
        final JSONObject userProperties = new JSONObject();
        try {
            // 从 sp 中读取全局用户属性
            final String setUserProperty = SpHelper.getStringWithDefault("se_user_property", "");
            final JSONObject jsonObject;
            if (TextUtils.isEmpty(setUserProperty)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(setUserProperty);
            }

            // 1、全局用户属性
            Iterator<String> keys = jsonObject.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                userProperties.put(key, jsonObject.get(key));
            }

            // 2、合并安装、启动、退出事件缓存的属性
            switch (trackEvent.getTrackEventType()) {
                case TRACK_EVENT_TYPE_APPLICATION_INSTALL:
                    copyProperties(TrackDataCache.getInstance().getData(BuiltinEventType.AppInstall), userProperties);
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_START:
                    copyProperties(TrackDataCache.getInstance().getData(BuiltinEventType.AppStart), userProperties);
                    break;
                case TRACK_EVENT_TYPE_APPLICATION_QUIT:
                    copyProperties(TrackDataCache.getInstance().getData(BuiltinEventType.AppEnd), userProperties);
                    break;
                default:
                    break;
            }

            //3、custom字段用户属性
            final JSONObject customJsonObject = trackEvent.getCustomData();
            if (DataCheckUtils.isNotNull(customJsonObject)) {

                copyProperties(customJsonObject, userProperties);
            }
            // 放入 payload
            payload.put("custom_properties", userProperties);
        } catch (final Exception e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);
        }
    }

    /**
     * put properties.
     *
     * @param payload    track payload.
     * @param properties properties.
     */
    public static void putProperties(final JSONObject payload, final JSONObject properties) {
        final JSONObject props = new JSONObject();

        try {
            final Iterator<String> keys = properties.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                props.put(key, properties.get(key));
            }

            payload.put("properties", props);
        } catch (final JSONException e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);
        }
    }

    /**
     * put custom properties.
     *
     * @param payload          track payload.
     * @param customProperties custom properties.
     */
    public static void putCustomProperties(final JSONObject payload, final JSONObject customProperties) {
        final JSONObject props = new JSONObject();

        try {
            final Iterator<String> keys = customProperties.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                props.put(key, customProperties.get(key));
            }

            payload.put("custom_properties", props);
        } catch (final JSONException e) {
            SdkGlobal.getInstance().getReporter().report(
                    e);
        }
    }

    /**
     * mark as first time done.
     *
     * @param trackEvent track event.
     */
    public static void markFirstTimeDone(final TrackEvent trackEvent) {
        // Writes only while the flag is still true, so repeat events do not rewrite storage.
        if (SpHelper.getBoolWithDefault(trackEvent.getCustomEventName(), true)) {
            SpHelper.putBool(trackEvent.getCustomEventName(), false);
        }
    }
}
