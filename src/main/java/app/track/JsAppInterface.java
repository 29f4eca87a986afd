/*
 * Exposes a JavaScript bridge that lets a page inside a WebView request app and device data. The
 * page calls getSEAppData with a scheme string. The scheme's prefix is checked, the callback
 * function name is taken from it, a JSON snapshot of ids, app and device facts is built, and the
 * result is evaluated in the same WebView as a call to that function with the JSON passed as a
 * string. Each outcome is reported through EventBuilder with its own code. addTo registers the
 * bridge with SdkGlobal, and other code can read the WebView and the last function name back
 * through the getters.
 */
package app.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;

import app.analytics.EventBuilder;
import app.analytics.NetworkUtils;
import app.analytics.OsUtil;
import app.analytics.SpHelper;
import app.analytics.UrlParser;
import app.analytics.WebViewJsBridge;
import app.util.DataCheckUtils;
import config.ApiConfig;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsAppInterface {

    /** The bridge's name in the page's JavaScript: window.SEJsAppInterface.getSEAppData(scheme). */
    public static final String JS_NAME = "SEJsAppInterface";

    /**
     * Null until the first valid request. After that it always holds the most recent callback
     * name.
     */
    private String jsFunction;
    /**
     * Typed as Object and handed unchanged to WebViewJsBridge.evaluateJs. It is set only by addTo.
     */
    private Object webView;

    /**
     * Adds a new bridge to webView under JS_NAME and keeps it as the SDK's H5 bridge
     * (SdkGlobal.getJsBridge()), the one that later advertising id and network changes go to.
     */
    @SuppressLint("JavascriptInterface")
    public static JsAppInterface addTo(WebView webView) {
        JsAppInterface bridge = new JsAppInterface();
        bridge.webView = webView;
        // Registering a new bridge replaces the one SdkGlobal held. Only the most recently added
        // WebView receives later pushes.
        webView.addJavascriptInterface(bridge, JS_NAME);
        SdkGlobal.getInstance().setJsBridge(bridge);
        return bridge;
    }

    /**
     * The WebView calls this from its own background thread, not the main thread. Every failure
     * path logs, reports and returns without calling back into the page.
     */
    @JavascriptInterface
    public void getSEAppData(String scheme) {
        SdkGlobal.getInstance().getReporter().logInfo("SolarEngineSDK.SEJsAppInterface", "get Js scheme:" + scheme);
        if (DataCheckUtils.isEmpty(scheme)) {
            SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.SEJsAppInterface", "get Js scheme is null");
            EventBuilder.reportEvent(20010, "get Js scheme is null", null, "SolarEngineSDK.SEJsAppInterface", "getSEAppData()", 0);
            return;
        }
        //  1 校验scheme是否合法
        if (!scheme.startsWith("sesdk://interface/getSEAppData")) {
            SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.SEJsAppInterface", "scheme is illegal");
            EventBuilder.reportEvent(20010, "scheme is illegal", null, "SolarEngineSDK.SEJsAppInterface", "getSEAppData()", 0);
            return;
        }
        //  2 scheme合法：
        //  2.1 取出指定的js函数名
        String funcName = UrlParser.getFuncName(scheme);
        if (DataCheckUtils.isEmpty(funcName)) {
            SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.SEJsAppInterface", "js function is null");
            EventBuilder.reportEvent(20010, "js function is null", null, "SolarEngineSDK.SEJsAppInterface", "getSEAppData()", 0);
            return;
        }
        // Stored before the data is built, so the name is kept even when building fails.
        jsFunction = funcName;
        EventBuilder.reportEvent(20011, "get js request success! jsFunction :" + funcName, null, "SolarEngineSDK.SEJsAppInterface", "getSEAppData()", 0);
        //  2.2 组装app数据
        String appData = buildAppData();
        //  2.3 回传H5
        if (DataCheckUtils.isNotEmpty(appData)) {
            // JSONObject.quote turns the JSON text into a JavaScript string literal, so the page
            // receives a string it must parse. Example: funcName cb and data {"a":1} produce
            // cb("{\"a\":1}").
            String jsFunc = funcName + "(" + JSONObject.quote(appData) + ")";
            if (DataCheckUtils.isNotNull(webView)) {
                EventBuilder.reportEvent(20012, "send appData to js success! jsCode :" + jsFunc, null, "SolarEngineSDK.SEJsAppInterface", "webviewEvaluateJs()", 0);
                WebViewJsBridge.evaluateJs(webView, jsFunc);
            }
        } else {
            EventBuilder.reportEvent(20013, "send appData to js failed! app data compose failed!", null, "SolarEngineSDK.SEJsAppInterface", "getSEAppData()", 0);
        }
    }

    public Object getWebView() {
        return webView;
    }

    public String getJsFunction() {
        return jsFunction;
    }

    /**
     * Builds top-level identifiers plus a nested "properties" object of device and app fields. Ids
     * that come back empty are left out, and the other fields are always written. Any
     * JSONException discards the whole object.
     */
    private String buildAppData() {
        JSONObject result = null;
        try {
            Context context = SdkGlobal.getInstance().getContext();
            JSONObject appData = new JSONObject();
            String tenantId = SdkGlobal.getInstance().getTenantId();
            if (DataCheckUtils.isNotEmpty(tenantId)) {
                appData.put("_tenant_id", tenantId);
            }
            String appKey = SdkGlobal.getInstance().getAppId();
            if (DataCheckUtils.isNotEmpty(appKey)) {
                appData.put("_appkey", appKey);
            }
            String accountId = SdkGlobal.getInstance().getRuntimeInfo().getAccountId();
            if (DataCheckUtils.isNotEmpty(accountId)) {
                appData.put("_account_id", accountId);
            }
            String visitorId = SdkGlobal.getInstance().getRuntimeInfo().getVisitorId();
            if (DataCheckUtils.isNotEmpty(visitorId)) {
                appData.put("_visitor_id", visitorId);
            }
            String sessionId = SdkGlobal.getInstance().getSessionId();
            if (DataCheckUtils.isNotEmpty(sessionId)) {
                appData.put("_session_id", sessionId);
            }
            String uuid = SdkGlobal.getInstance().getInstallState().getUuid();
            if (DataCheckUtils.isNotEmpty(uuid)) {
                appData.put("_uuid", uuid);
            }
            // The advertising id and Android id are read from stored preferences, not queried
            // live.
            String adid = SpHelper.getStringWithDefault("adid", "");
            if (DataCheckUtils.isNotEmpty(adid)) {
                appData.put("_gaid", adid);
            }
            String androidId = SpHelper.getStringWithDefault("android_id", "");
            if (DataCheckUtils.isNotEmpty(androidId)) {
                appData.put("_android_id", androidId);
            }
            appData.put("_package_type", ApiConfig.getVersion());

            // Has its own catch, so a missing key, a non-String value or an absent Integer (which
            // fails when unboxed) only leaves out the distinct id fields while the rest is still
            // built.
            try {
                Map<String, Object> distinctIdInfo = OsUtil.getDistinctIdInfo();
                String distinctId = (String) distinctIdInfo.get("distinctId");
                int distinctIdType = (Integer) distinctIdInfo.get("distinctIdType");
                if (DataCheckUtils.isNotEmpty(distinctId) && DataCheckUtils.isNotNull(distinctId)) {
                    appData.put("_distinct_id", distinctId.trim());
                    appData.put("_distinct_id_type", distinctIdType);
                }
            } catch (Exception e) {
            }

            // _out is the wall-clock time at the moment of building. _upt comes from
            // OsUtil.getBootTime.
            appData.put("_out", System.currentTimeMillis());
            appData.put("_upt", OsUtil.getBootTime());
            JSONObject properties = new JSONObject();
            properties.put("_language", OsUtil.getLanguage());
            properties.put("_time_zone", OsUtil.getTimeZoneOffsetString());
            String deviceManufacture = OsUtil.getManufacturer();
            if (DataCheckUtils.isNotEmpty(deviceManufacture)) {
                properties.put("_manufacturer", deviceManufacture);
            }
            properties.put("_platform", 1);
            properties.put("_os_version", OsUtil.getOsVersion());
            properties.put("_screen_height", OsUtil.getScreenHeight(context));
            properties.put("_screen_width", OsUtil.getScreenWidth(context));
            properties.put("_device_model", OsUtil.getDeviceName());
            // 2 when OsUtil reports a tablet, otherwise 1.
            properties.put("_device_type", (OsUtil.isTablet(context) ? 2 : 1));
            properties.put("_network_type", NetworkUtils.getNetworkType(context));
            properties.put("_app_version", OsUtil.getVersionName(context));
            properties.put("_app_version_code", String.valueOf(OsUtil.getVersionCode(context)));
            properties.put("_package_name", OsUtil.getPackageName(context));
            properties.put("_app_name", OsUtil.getAppName(context));

            String channel = SdkGlobal.getInstance().getRuntimeInfo().getChannel();
            if (DataCheckUtils.isEmpty(channel)) {
                // Falls back to a manifest meta-data value when the runtime channel is empty. With
                // org.json, putting null removes the key, so _channel may be missing.
                channel = OsUtil.getMetaDataString(context, "UMENG_CHANNEL");
            }
            properties.put("_channel", channel);
            properties.put("_lib", 1);
            properties.put("_lib_version", "1.2.4.2");
            appData.put("properties", properties);
            result = appData;
        } catch (JSONException e) {
        }
        // The result is null only when a JSONException occurred, which makes getSEAppData report a
        // compose failure.
        return !DataCheckUtils.isNull(result) ? result.toString() : "";
    }
}
