/*
 * Pushes values from native code into the page of the registered WebView. Both send methods look
 * up the bridge on SdkGlobal and need a non-empty function name and a view. They wrap the value in
 * JSON and build a call such as fn('{"_gaid":"x"}'). evaluateJs picks the path by view type: a
 * platform WebView runs the script through post, and another view class, loaded by name, is driven
 * by reflection. If no bridge, function or view is set, the value is dropped silently.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.track.JsAppInterface;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * Bridge to send data to JavaScript through webview's invokeJsFunction callback
 */
public final class WebViewJsBridge {

    /**
     * Send data to js through invokeJsFunction callback
     */
    public static void sendJsCallback(String key, String value) {
        JsAppInterface bridge = SdkGlobal.getInstance().getJsBridge();
        if (DataCheckUtils.isNull(bridge)) {
            return;
        }
        String jsFunction = bridge.getJsFunction();
        if (DataCheckUtils.isNotEmpty(jsFunction)) {
            String jsonString = buildJsonPayload(key, value);
            if (DataCheckUtils.isEmpty(jsonString)) {
                return;
            }
            // Escape the payload so it stays inside the single-quoted JS string literal
            String jsCode = jsFunction + "('" + jsonString.replace("\\", "\\\\").replace("'", "\\'") + "')";
            Object webView = bridge.getWebView();
            if (DataCheckUtils.isNotNull(webView)) {
                evaluateJs(webView, jsCode);
            }
        }
    }

    /**
     * Send properties data to js
     */
    public static void sendPropertiesCallback(String key, Object value) {
        JsAppInterface bridge = SdkGlobal.getInstance().getJsBridge();
        if (DataCheckUtils.isNull(bridge)) {
            return;
        }
        String jsFunction = bridge.getJsFunction();
        if (DataCheckUtils.isNotEmpty(jsFunction)) {
            String jsonString = buildPropertiesPayload(key, value);
            if (DataCheckUtils.isEmpty(jsonString)) {
                return;
            }
            // Escape the payload so it stays inside the single-quoted JS string literal
            String jsCode = jsFunction + "('" + jsonString.replace("\\", "\\\\").replace("'", "\\'") + "')";
            Object webView = bridge.getWebView();
            if (DataCheckUtils.isNotNull(webView)) {
                evaluateJs(webView, jsCode);
            }
        }
    }

    /**
     * Build json payload for send js
     */
    private static String buildJsonPayload(String key, String value) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // An empty key still yields {}, which is sent as fn('{}'); only a JSONException gives
            // the empty string that stops the send.
            if (DataCheckUtils.isNotEmpty(key)) {
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            jsonObject = null;
        }
        return DataCheckUtils.isNull(jsonObject) ? "" : jsonObject.toString();
    }

    /**
     * Build properties payload for send js
     */
    private static String buildPropertiesPayload(String key, Object value) {
        // The value is nested under properties; if put throws, the empty result stops the send.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            jsonObject.put("properties", properties);
        } catch (JSONException e) {
            jsonObject = null;
        }
        return DataCheckUtils.isNull(jsonObject) ? "" : jsonObject.toString();
    }

    /**
     * Use webview to send data to js.
     */
    @SuppressLint("LongLogTag")
    public static void evaluateJs(Object webView, String script) {
        // Other view types are matched by class name at runtime, so the app runs without that
        // library; when the class is absent or the view matches neither type, the script is
        // dropped.
        if (webView instanceof WebView) {
            evaluateJsOnWebView(webView, script);
        } else {
            try {
                Class<?> x5WebViewClass = Class.forName("com.tencent.smtt.sdk.WebView");
                if (x5WebViewClass.isInstance(webView)) {
                    evaluateJsViaReflection(webView, script);
                }
            } catch (ClassNotFoundException ignore) {
            }
        }
    }

    public static void evaluateJsOnWebView(final Object view, final String script) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // post moves the call onto the view's UI thread, so the send methods can be called
            // from worker threads such as the one running AdidCollector's fetch.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript(script, null);
                    } catch (Exception e) {
                        EventBuilder.reportEvent(20013, "send appData to js failed! excetion :" + e.toString(), null, "SolarEngineSDK.JsGetThroughH5Util", "webviewEvaluateJs()", 0);
                    }
                }
            });
        }
    }

    @SuppressLint("LongLogTag")
    public static void evaluateJsViaReflection(Object webView, String script) {
        try {
            Class cls = webView.getClass();
            // The method is found by its public signature (String, ValueCallback), and the null
            // callback discards the script's result. The call runs on the caller's thread, with no
            // post as there is for the platform view.
            Method method = cls.getMethod("evaluateJavascript", String.class, ValueCallback.class);
            method.invoke(webView, script, null);
        } catch (Exception e) {
            SdkGlobal.getInstance().getReporter().logWarning("SolarEngineSDK.JsGetThroughH5Util", "x5Webview evaluate js failed: " + e.toString());
        }
    }
    
}
