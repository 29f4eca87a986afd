/*
 * Drives the JavaScript bridge that a WebView page uses to get SDK data, inside a Robolectric
 * MainActivity. A page asks for data by calling getSEAppData with an sesdk URL that names a
 * callback in funcName. The bridge answers by evaluating a call to that function on the WebView,
 * and the shadow records it as the last evaluated script. After that first request, changes to the
 * active network reported by ConnectivityManager make the bridge push the new network type to the
 * same function. The helpers build the page, fetch the registered bridge, simulate network changes
 * and poll for the expected script.
 */
package app.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ai.photo.art.style.avatar.cartoon.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends TrackTestSupport {

    /** A page in the app's screen with the SDK's bridge added, as a page script sees it. */
    private static WebView page() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // Registers the bridge on the WebView; bridge() later reads it back from the shadow under
        // JS_NAME.
        JsAppInterface.addTo(webView);
        return webView;
    }

    private static JsAppInterface bridge(WebView webView) {
        return (JsAppInterface) shadowOf(webView).getJavascriptInterface(JsAppInterface.JS_NAME);
    }

    /** Waits up to 5 s for the page to be handed script. */
    private static String awaitScript(WebView webView, String script) throws InterruptedException {
        // Polls in 20 ms steps for up to 5000 ms, idling the main looper each time so script
        // posted to it runs. On timeout it still returns the last script, so the caller's
        // assertEquals shows what was sent instead.
        for (int waited = 0; !script.equals(shadowOf(webView).getLastEvaluatedJavascript()) && waited < 5000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The system reports the active network with transport, or (-1) that it is gone. */
    private static void network(WebView webView, int transport) {
        // A fresh capabilities object has no transport, so for -1 the network is reported with
        // none and the active network info is also cleared.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        ConnectivityManager connectivity = webView.getContext().getSystemService(ConnectivityManager.class);
        // The network handle is taken before the info is cleared, so the capabilities are still
        // attached to it.
        Network network = connectivity.getActiveNetwork();
        if (transport >= 0) {
            shadowOf(capabilities).addTransportType(transport);
        } else {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
    }

    @Test
    public void pageGetsTheSdkDataThroughItsFunctionAndNetworkChanges() throws Exception {
        WebView webView = page();
        bridge(webView).getSEAppData("sesdk://interface/getSEAppData?funcName=onSeData");
        // The answer is evaluated through the main looper, hence the idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onSeData(\"") && script.endsWith("\")"));
        // "onSeData(" is 9 characters and the last character is ")", which leaves a JSON string
        // literal. The tokener unquotes it, and its content is then parsed again as the data
        // object.
        JSONObject data = new JSONObject((String) new JSONTokener(script.substring(9, script.length() - 1)).nextValue());
        assertEquals("APP_KEY", data.getString("_appkey"));
        assertEquals("TENANT_ID", data.getString("_tenant_id"));
        assertEquals(SdkGlobal.getInstance().getInstallState().getUuid(), data.getString("_uuid"));
        assertEquals(Build.MODEL, data.getJSONObject("properties").getString("_device_model"));

        network(webView, NetworkCapabilities.TRANSPORT_WIFI);
        // Network updates carry only the network type, wrapped in single quotes; the test expects
        // 9 for Wi-Fi.
        assertEquals("onSeData('{\"properties\":{\"_network_type\":9}}')", awaitScript(webView, "onSeData('{\"properties\":{\"_network_type\":9}}')"));
    }

    @Test
    public void aForeignSchemeOrNoFunctionNameGetsNoAnswer() {
        WebView webView = page();
        // None of these calls may answer: the first uses the https scheme, the second names its
        // parameter func, and the third passes null.
        bridge(webView).getSEAppData("https://interface/getSEAppData?funcName=onSeData");
        bridge(webView).getSEAppData("sesdk://interface/getSEAppData?func=onSeData");
        bridge(webView).getSEAppData(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void cellularGenerationsAndALostNetworkArePushedAsTheirTypes() throws Exception {
        WebView webView = page();
        // Registers f as the callback, so later network updates have a target.
        bridge(webView).getSEAppData("sesdk://interface/getSEAppData?funcName=f");
        TelephonyManager telephony = webView.getContext().getSystemService(TelephonyManager.class);
        // The cellular generation comes from TelephonyManager's network type: the test expects 4
        // for LTE, 5 for NR and 0 for a lost network.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(webView, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("f('{\"properties\":{\"_network_type\":4}}')", awaitScript(webView, "f('{\"properties\":{\"_network_type\":4}}')"));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        network(webView, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals("f('{\"properties\":{\"_network_type\":5}}')", awaitScript(webView, "f('{\"properties\":{\"_network_type\":5}}')"));
        network(webView, -1);
        assertEquals("f('{\"properties\":{\"_network_type\":0}}')", awaitScript(webView, "f('{\"properties\":{\"_network_type\":0}}')"));
    }
}
