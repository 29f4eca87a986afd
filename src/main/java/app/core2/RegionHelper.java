/*
 * Works out an upper-case region code from a stored override, then the mobile network's country,
 * then the default locale. It also reads the Google advertising id.
 */
package app.core2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

public class RegionHelper {
    /**
     * Any exception from getAdvertisingIdInfo is printed, and the method then returns an empty
     * string instead of throwing.
     */
    public static String getAdvertisingId(final Context context) {
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return idInfo != null ? idInfo.getId() : "";
    }

    public static String getRegion(final Context context) {
        // A null or empty override falls through to detection from the network and the locale.
        if (!TextUtils.isEmpty(AppPrefs.getFakeRegion(context))) {
            return AppPrefs.getFakeRegion(context);
        }

        final String network = getNetworkCountry(context);
        if (!TextUtils.isEmpty(network)) return network;

        final Locale defaultLocale = Locale.getDefault();
        final String alpha2Country = defaultLocale.getCountry();
        // Locale.getCountry returns an empty string when the locale has no country, so the result
        // can be empty.
        return alpha2Country.toUpperCase();
    }

    /**
     * Returns null unless the SIM country is present and the network country is non-empty. The SIM
     * value only gates the result and is never returned: SIM "us" with network "gb" gives "GB".
     */
    public static String getNetworkCountry(final Context ctx) {
        final TelephonyManager telephonyManager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return null;
        final String simCountryIso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(simCountryIso)) return null;
        final String networkCountryIso = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(networkCountryIso)) {
            return networkCountryIso.toUpperCase();
        }
        return null;
    }
}
