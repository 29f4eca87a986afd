/*
 * Reports connectivity as integer codes. getNetworkType prefers a connected Wi-Fi network, then
 * maps a connected mobile network to its generation. isNetworkConnected only asks whether the
 * active network is connected or connecting. Both return a fallback instead of throwing when the
 * network-state permission is missing.
 */
package app.analytics;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * 获取网络类型
 */
public class NetworkUtils {

    /**
     * 获取当前网络类型
     */
    public static int getNetworkType(Context context) {
        try {
            if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.NetworkUtils", "请在AndroidManifest.xml文件注册权限android.permission.ACCESS_NETWORK_STATE");
                // Code 1 is the fallback for a missing permission and, below, for any thrown
                // error; 0 means neither Wi-Fi nor mobile is connected.
                return 1; //默认为未知网络类型
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first, so with both networks connected the result is 9.
            if (DataCheckUtils.isNotNull(wifiInfo) && wifiInfo.isConnected()) {
                return 9;
            }
            NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (DataCheckUtils.isNotNull(network) && network.isConnected()) {
                // The telephony lookup runs inside this try, so a failure there also ends as 1.
                return getTelephonyNetworkType(context);
            }
            return 0;
        } catch (Throwable e) {
            SdkGlobal.getInstance().getReporter().logWarning("SolarEngineSDK.NetworkUtils", e.toString());
        }
        return 1;
    }

    /**
     * 获取数字蜂窝网络类型
     */
    private static int getTelephonyNetworkType(Context context) {
        int mobileNetworkType;
        TelephonyManager telNetworkManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int telNetworkType = telNetworkManager.getNetworkType();
        // For example, NETWORK_TYPE_LTE gives 4; any type not listed, such as NETWORK_TYPE_HSPA or
        // an unknown value, gives 1.
        switch (telNetworkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                mobileNetworkType = 2;//2G码号
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mobileNetworkType = 3;//3G码号
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                mobileNetworkType = 4;//4G码号
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                mobileNetworkType = 5;//5G码号
                break;
            default:
                mobileNetworkType = 1; //默认为未知网络类型
        }
        return mobileNetworkType;
    }

    /**
     * Returns false instead of throwing when the permission is missing or any lookup yields null.
     */
    public static boolean isNetworkConnected(Context context) {
        if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            String content = "请在AndroidManifest.xml文件注册权限android.permission.ACCESS_NETWORK_STATE";
            SdkGlobal.getInstance().getReporter().logError("SolarEngineSDK.NetworkUtils", content);
            return false;
        }
        if (DataCheckUtils.isNull(context)) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (DataCheckUtils.isNull(connectivity)) {
            return false;
        }
        // Only the active network counts, and a connecting state already returns true, unlike
        // getNetworkType, which needs a connected network.
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (DataCheckUtils.isNull(activeInfo)) {
            return false;
        }
        return activeInfo.isConnectedOrConnecting();
    }
}
