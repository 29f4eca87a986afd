/*
 * Resolves the advertising identifier into the shared install state. Ids cached in preferences are
 * applied first, then AdvertisingIdClient is asked, and if that throws an Exception,
 * GoogleAdIdProvider binds to the identifier service itself. A non-empty fetched id goes to the
 * install state, to preferences and to the page through WebViewJsBridge. An empty id, or a failure
 * of both routes, goes to recordAdidFailure. Every route leaves the saved flag true, so the flag
 * means an attempt finished, not that an id exists.
 */
package app.analytics;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.state.SdkInstallState;
import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * Gathers the Google Advertising ID (ADID / GAID). AdvertisingIdClient is tried first;
 * if it throws, the identifier service is queried directly through GoogleAdIdProvider.
 * A fetched id is stored in SharedPreferences and passed to the H5 bridge.
 */
public final class AdidCollector {
    /**
     * Both fields are reloaded from preferences on each call; they only carry the cached values
     * into the install state.
     */
    private static String adid;
    private static boolean isSaveAdid;

    /**
     * Collect Android advertising identifier
     */
    public static void collectAdid(Context context) {
        long startTime = System.currentTimeMillis();
        SdkInstallState installState = SdkGlobal.getInstance().getInstallState();
        adid = SpHelper.getStringWithDefault("adid", "");
        isSaveAdid = SpHelper.getBoolWithDefault("is_save_adid", false);
        // The cached id is published before fetching, so the install state keeps the previous id
        // if every fetch below fails.
        if (DataCheckUtils.isNotEmpty(adid)) {
            installState.setAdid(adid);
        }
        if (isSaveAdid) {
            installState.setAdidSaved(isSaveAdid);
        }
        // Any Exception, including a main-thread rejection, falls through to the direct service
        // binding; an Error such as a missing class skips it and records failure.
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String fetchedAdid = info.getId();
            if (DataCheckUtils.isNotEmpty(fetchedAdid)) {
                reportAdidSuccess(startTime);
                installState.setAdid(fetchedAdid);
                installState.setAdidSaved(true);
                SpHelper.putString("adid", fetchedAdid);
                SpHelper.putBool("is_save_adid", true);
                if (DataCheckUtils.isNotEmpty(fetchedAdid)) {
                    WebViewJsBridge.sendJsCallback("_gaid", fetchedAdid);
                }
            } else {
                recordAdidFailure(installState, startTime);
            }
        } catch (Exception e) {
            try {
                GoogleAdIdProvider.AdIdInfo fetchedAdidInfo = new GoogleAdIdProvider().fetchAdIdInfo(context);
                String fetchedAdid = fetchedAdidInfo.getId();
                if (DataCheckUtils.isNotEmpty(fetchedAdid)) {
                    reportAdidSuccess(startTime);
                    installState.setAdid(fetchedAdid);
                    installState.setAdidSaved(true);
                    SpHelper.putString("adid", fetchedAdid);
                    SpHelper.putBool("is_save_adid", true);
                    if (DataCheckUtils.isNotEmpty(fetchedAdid)) {
                        WebViewJsBridge.sendJsCallback("_gaid", fetchedAdid);
                    }
                } else {
                    recordAdidFailure(installState, startTime);
                }
            } catch (Exception e1) {
                recordAdidFailure(installState, startTime);
            }
        } catch (Throwable th) {
            recordAdidFailure(installState, startTime);
        }
    }

    /**
     * Failure sets only the saved flag; a previously cached id stays in preferences and in the
     * install state.
     */
    private static void recordAdidFailure(SdkInstallState installState, long startTime) {
        installState.setAdidSaved(true);
        SpHelper.putBool("is_save_adid", true);
        reportAdidFailed(startTime);
    }

    private static void reportAdidFailed(long startTime) {
        EventBuilder.reportEvent(20019, "duration:" + (System.currentTimeMillis() - startTime), null, "SolarEngineSDK.DataCollationManager", "sendAdidFailedRecord()", 0);
    }

    private static void reportAdidSuccess(long startTime) {
        EventBuilder.reportEvent(20018, "duration:" + (System.currentTimeMillis() - startTime), null, "SolarEngineSDK.DataCollationManager", "sendAdidSuccessRecord()", 0);
    }

}
