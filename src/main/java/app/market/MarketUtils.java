/*
 * Opens an app's store page with UTM install-referrer values. openAppInMarket tries a market
 * scheme URL, then the Play web URL, passing each to startMarketIntent, which checks the prefix,
 * optionally targets a store package and launches a VIEW intent. A toast is shown when neither URL
 * opens.
 */
package app.market;

import app.core.TagLogger;
import app.rom.detect.EmuiRom;
import app.util2.DeviceUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvelix.common.ui.R;

public class MarketUtils {
    private static final TagLogger logger = TagLogger.forTag("MarketHost");

    /**
     * Only GooglePlay yields the web URL; Market and Unknown both build the market scheme.
     */
    public enum MarketType {
        Market,
        GooglePlay,
        Unknown,
    }

    public static String buildMarketUrl(MarketType marketType, String applicationId, String utmSource, String utmMedium, String utmCampaign) {
        StringBuilder builder = new StringBuilder();
        if (marketType == MarketType.GooglePlay) {
            builder.append("https://play.google.com/store/apps/details?id=");
        } else {
            builder.append("market://details?id=");
        }

        builder.append(applicationId);
        builder.append("&referrer=utm_source%3D").append(utmSource)
                .append("%26utm_medium%3D").append(utmMedium)
                .append("%26utm_campaign%3D").append(utmCampaign);
        return builder.toString();
    }

    public static void openAppInMarket(Context context, String applicationId, String utmSource, String utmMedium, String utmCampaign, boolean isFirst) {
        String url = buildMarketUrl(MarketType.Market, applicationId, utmSource, utmMedium, utmCampaign);
        // False means no activity accepted the market URL, so the web URL gets the same attempt.
        if (!startMarketIntent(context, url, isFirst)) {
            url = buildMarketUrl(MarketType.GooglePlay, applicationId, utmSource, utmMedium, utmCampaign);
            if (!startMarketIntent(context, url, isFirst)) {
                Toast.makeText(context, context.getString(R.string.th_dialog_content_open_android_market_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static boolean isMarketUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=");
    }

    @SuppressLint("MissingPermission")
    public static boolean startMarketIntent(Context context, String url, boolean isFirst) {
        if (!isMarketUrl(url)) {
            logger.info("Not market url. Url: " + url);
            return false;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String packageName = null;
        // isFirst targets the Play Store only when it is installed; without isFirst, EMUI targets
        // the Huawei market. With isFirst set but no Play Store, no package is set and the EMUI
        // check is skipped.
        if (isFirst) {
            if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
                packageName = "com.android.vending";
            }
        } else if (EmuiRom.isEmui()) {
            packageName = "com.huawei.appmarket";
        }

        if (packageName != null) {
            intent.setPackage(packageName);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // Retry without restricting the target package
                try {
                    // A new intent is needed because the first one still carries the package
                    // restriction.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    if (!(context instanceof Activity)) {
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent1);
                    return true;
                } catch (ActivityNotFoundException e2) {
                    return false;
                }
            }
        } else {
            // Only ActivityNotFoundException is caught; other launch failures propagate to the
            // caller.
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }

}
