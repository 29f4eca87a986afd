/*
 * Applies settings stored in shared preferences under "setting_data" to the shared SdkConfig
 * instance. The stored string is parsed as one JSON object, and each known key that is present
 * overwrites its matching config field. Absent keys leave earlier values untouched, so values set
 * elsewhere survive a partial payload. Nothing happens when the stored string is empty, and values
 * stored after a call take effect only on the next call.
 */
package app.analytics;

import app.track.SdkGlobal;
import model.SdkConfig;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DataCheckUtils;

public final class SettingParser {
    public static void parseSettings() {
        String settingData=SpHelper.getStringWithDefault("setting_data", "");
        // An empty or missing stored value, which defaults to "", leaves the config as it is.
        if (DataCheckUtils.isEmpty(settingData)) {
        } else {
            try {
                // Fields are written directly on the shared config object, so later readers of
                // getSdkConfig see the new values.
                SdkConfig sdkConfig = SdkGlobal.getInstance().getSdkConfig();
                // Malformed JSON throws here, before any field is assigned, so a corrupt stored
                // string changes nothing.
                JSONObject setting=new JSONObject(settingData);
                // has() gates each assignment because the opt calls return 0 or "" for missing
                // keys, which would otherwise overwrite existing values.
                if (setting.has("receiverDomain")) {
                    sdkConfig.receiverDomain =setting.optString("receiverDomain") ;
                }
                if (setting.has("ruleDomain")) {
                    sdkConfig.ruleDomain =setting.optString("ruleDomain") ;
                }
                if (setting.has("receiverSDKLogDomain")) {
                    sdkConfig.receiverSdkLogDomain =setting.optString("receiverSDKLogDomain") ;
                }
                if (setting.has("settingInterval")) {
                    // optLong and optInt coerce numeric strings and truncate decimals, so "30"
                    // gives 30 and 1.9 gives 1; a present but non-numeric value gives 0.
                    sdkConfig.settingInterval =setting.optLong("settingInterval") ;
                }
                if (setting.has("receiverTimeout")) {
                    sdkConfig.receiverTimeout =setting.optInt("receiverTimeout") ;
                }
                if (setting.has("ruleTimeout")) {
                    sdkConfig.ruleTimeout =setting.optInt("ruleTimeout") ;
                }
                if (setting.has("settingTimeout")) {
                    sdkConfig.settingTimeout =setting.optInt("settingTimeout") ;
                }
                if (setting.has("ruleInterval")) {
                    sdkConfig.ruleInterval =setting.optLong("ruleInterval") ;
                }
                // JSON keys are matched exactly as written, so the key "receivertRetryTimes" feeds
                // the receiverRetryTimes field; renaming either side breaks the mapping.
                if (setting.has("receivertRetryTimes")) {
                    sdkConfig.receiverRetryTimes =setting.optInt("receivertRetryTimes") ;
                }
                if (setting.has("ruleRetryTimes")) {
                    sdkConfig.ruleRetryTimes =setting.optInt("ruleRetryTimes") ;
                }
                if (setting.has("settingRetryTimes")) {
                    sdkConfig.settingRetryTimes =setting.optInt("settingRetryTimes") ;
                }
                if (setting.has("oaidTimeout")) {
                    sdkConfig.oaidTimeout =setting.optInt("oaidTimeout") ;
                }
                if (setting.has("gaidTimeout")) {
                    sdkConfig.gaidTimeout =setting.optInt("gaidTimeout") ;
                }
                if (setting.has("metaTimeout")) {
                    sdkConfig.metaTimeout =setting.optInt("metaTimeout") ;
                }
                // The "Poling" keys likewise feed the Polling fields, and min and max are copied
                // independently with no ordering enforced between them.
                if (setting.has("settingPolingMinRange")) {
                    sdkConfig.settingPollingMinRange =setting.optLong("settingPolingMinRange") ;
                }
                if (setting.has("settingPolingMaxRange")) {
                    sdkConfig.settingPollingMaxRange =setting.optLong("settingPolingMaxRange") ;
                }
                if (setting.has("rulePolingMinRange")) {
                    sdkConfig.rulePollingMinRange =setting.optLong("rulePolingMinRange") ;
                }
                if (setting.has("rulePolingMaxRange")) {
                    sdkConfig.rulePollingMaxRange =setting.optLong("rulePolingMaxRange") ;
                }
                if (setting.has("attDataInterval")) {
                    sdkConfig.attDataInterval =setting.optInt("attDataInterval") ;
                }

                if (setting.has("attRetryLimit")) {
                    sdkConfig.attRetryLimit =setting.optInt("attRetryLimit") ;
                }

                if (setting.has("attTimeout")) {
                    sdkConfig.attTimeout =setting.optInt("attTimeout") ;
                }
                if (setting.has("attValidity")) {
                    sdkConfig.attValidity =setting.optInt("attValidity") ;
                }

                if (setting.has("attRequestInterval")) {
                    sdkConfig.attRequestInterval =setting.optInt("attRequestInterval") ;
                }
                if (setting.has("eventPollingInterval")) {
                    sdkConfig.eventPollingInterval =setting.optInt("eventPollingInterval") ;
                }

                if (setting.has("eventPollingMaxCount")) {
                    sdkConfig.eventPollingMaxCount =setting.optInt("eventPollingMaxCount") ;
                }



            }catch (JSONException e) {
                // The exception is only printed, not passed to the SDK reporter, and the method
                // returns normally.
                e.printStackTrace();
            }
        }
    }
}
