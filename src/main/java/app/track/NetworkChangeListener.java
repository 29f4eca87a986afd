/*
 * Pushes the device's current network type to the page bridge as _network_type whenever the system
 * reports connectivity changes. A lost network sends 0 immediately. A capability change is
 * classified on one worker thread: Wi-Fi sends 9, and cellular maps the TelephonyManager subtype
 * to a small code. Networks that are neither Wi-Fi nor cellular send nothing.
 */
package app.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.WebViewJsBridge;
import app.util.DataCheckUtils;

public class NetworkChangeListener extends ConnectivityManager.NetworkCallback {

    private int lastNetworkType = -1;
    /**
     * A single thread handles the submitted tasks one after another in the order the callbacks
     * submitted them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onAvailable(Network network) {
    }

    /**
     * Sent on the callback thread without classification, so it does not wait behind queued
     * capability work.
     */
    @Override
    public void onLost(Network network) {
        WebViewJsBridge.sendPropertiesCallback("_network_type", 0);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        if (DataCheckUtils.isNotNull(capabilities)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Wi-Fi is checked first, so a network reporting both transports is sent
                        // as 9.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            WebViewJsBridge.sendPropertiesCallback("_network_type", 9);
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            int networkType = -1;
                            // Any exception from this lookup or from the cast is caught below and
                            // logged, and no value is sent for that change.
                            int subType = ((TelephonyManager) SdkGlobal.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                            switch (subType) {
                                // Example: LTE gives 4, NR gives 5, IWLAN gives 6, UNKNOWN gives
                                // 1. The GPRS/EDGE/CDMA/1xRTT/IDEN/GSM group gives 2, and the
                                // UMTS/HSPA/EVDO family gives 3.
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    networkType = 1;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GSM:
                                    networkType = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    networkType = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    networkType = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IWLAN:
                                    networkType = 6;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    networkType = 5;
                                    break;
                                // Unlisted subtypes keep -1, and that -1 is still sent.
                                default:
                                    break;
                            }
                            WebViewJsBridge.sendPropertiesCallback("_network_type", networkType);
                            NetworkChangeListener.this.lastNetworkType = networkType;
                        }
                    } catch (Exception e) {
                        SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.SENetworkChangeListener", e.toString());
                    }
                }
            });
        }
    }
}
