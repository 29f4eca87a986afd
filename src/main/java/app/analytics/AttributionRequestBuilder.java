/*
 * Builds the JSON body and HMAC-MD5 signature for the attribution request; the signed string is
 * built in step with the body, so the same values appear in both. If a failure occurs midway, the
 * method still returns whatever fields were put so far. The signature stays empty if signing was
 * not reached.
 */
package app.analytics;

import android.util.Pair;

import java.util.Map;

import org.json.JSONObject;

import app.state.SdkInstallState;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;
import config.ApiConfig;

/**
 * Build attribution request with all required fields and signature
 */
public class AttributionRequestBuilder {

    /**
     * Build attribution request body and signature
     */
    public static Pair<JSONObject, String> buildAttributionRequest() {
        String signature = "";
        SdkInstallState installState = SdkGlobal.getInstance().getInstallState();
        JSONObject jsonObject = new JSONObject();
        try {
            StringBuilder builder = new StringBuilder();
            String appkey = SdkGlobal.getInstance().getAppId();
            jsonObject.put("_appkey", appkey);
            jsonObject.put("_package_type", ApiConfig.getVersion());
            // Signed fields are joined as key=value with '&' in a fixed order, e.g.
            // _appkey=K&_distinct_id=D&_distinct_id_type=1&_ts=123; the distinct id pair is left
            // out of both when the id is empty.
            builder.append("_appkey=").append(appkey).append("&");

            Map<String, Object> distinctIdInfo = OsUtil.getDistinctIdInfo();
            String distinctId = (String) distinctIdInfo.get("distinctId");
            // Unboxing throws if the map lacks distinctIdType; the catch below then reports it.
            int distinctIdType = (int) distinctIdInfo.get("distinctIdType");
            if (DataCheckUtils.isNotEmpty(distinctId)) {
                jsonObject.put("_distinct_id", distinctId.trim());
                builder.append("_distinct_id=").append(distinctId.trim()).append("&");
                jsonObject.put("_distinct_id_type", String.valueOf(distinctIdType));
                builder.append("_distinct_id_type=").append(distinctIdType).append("&");
            }
            long ts = System.currentTimeMillis();
            jsonObject.put("_ts", String.valueOf(ts));
            builder.append("_ts=").append(ts);
            signature = SecurityUtils.hmacMd5(builder.toString(), SecurityUtils.getAppSecret());
            // These identifiers are added after signing, so they are not covered by the signature.
            if (!SdkGlobal.getInstance().getConfig().isIdentifierCollectionDisabled()) {
                String adid = SpHelper.getStringWithDefault("adid", "");
                if(DataCheckUtils.isNotEmpty(adid)){
                    jsonObject.put("_gaid", adid);
                }
                String androidId = SpHelper.getStringWithDefault("android_id", "");
                if (DataCheckUtils.isNotEmpty(androidId)) {
                    jsonObject.put("_android_id", androidId);
                }
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().reportException(e);
            EventBuilder.reportEvent(20005, e.toString(), null, "SolarEngineSDK.GetAttributionUtil", "composeBody()", 0);
        }
        return new Pair<>(jsonObject, signature);
    }

}
