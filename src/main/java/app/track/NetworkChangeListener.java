package app.track;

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
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onAvailable(Network network) {
    }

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
                    if (NetworkChangeListener.this.lastNetworkType != -1) {
                        int typeName = NetworkChangeListener.this.lastNetworkType;
                    }
                    try {
                        if (capabilities.hasTransport(1)) {
                            WebViewJsBridge.sendPropertiesCallback("_network_type", 9);
                        } else if (capabilities.hasTransport(0)) {
                            int networkType = -1;
                            int subType = ((TelephonyManager) SdkGlobal.getInstance().getContext().getSystemService("phone")).getNetworkType();
                            switch (subType) {
                                case 0:
                                    networkType = 1;
                                    break;
                                case 1:
                                case 2:
                                case 4:
                                case 7:
                                case 11:
                                case 16:
                                    networkType = 2;
                                    break;
                                case 3:
                                case 5:
                                case 6:
                                case 8:
                                case 9:
                                case 10:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    networkType = 3;
                                    break;
                                case 13:
                                    networkType = 4;
                                    break;
                                case 18:
                                    networkType = 6;
                                    break;
                                case 20:
                                    networkType = 5;
                                    break;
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
