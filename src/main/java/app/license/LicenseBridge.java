/*
 * Gives static access to one LicenseApi provider that the app installs. While no provider is set,
 * each query returns false or null; otherwise it forwards to the provider. BillingManager reads
 * getAdId here as JSON conversion rates.
 */
package app.license;

import android.app.Activity;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.Map;

public class LicenseBridge {
    /**
     * One provider for the whole process; each setProvider call replaces it.
     */
    private static LicenseApi provider;

    /**
     * The app sets its provider at start; null removes it.
     */
    public static void setProvider(LicenseApi licenseApi) {
        provider = licenseApi;
    }

    public static boolean isAvailable() {
        return provider != null;
    }

    public static boolean isPro() {
        if (!isAvailable()) return false;
        return provider.isPro();
    }

    public static boolean isTrialActive() {
        if (!isAvailable()) return false;
        return provider.isTrialActive();
    }

    public static void showUpgrade(Activity activity) {
        if (!isAvailable()) return;
        provider.showUpgrade(activity);
    }

    public static String getLicenseId() {
        if (!isAvailable()) return null;
        return provider.getLicenseId();
    }

    public static String getDeviceCid() {
        if (!isAvailable()) return null;
        return provider.getDeviceCid();
    }

    /**
     * BillingManager.getConvertRate parses this value as JSON, so a null here means no rate is
     * applied.
     */
    public static String getAdId() {
        if (!isAvailable()) return null;
        return provider.getAdId();
    }

    public static String getFeatureText(LicenseUpgradePresenter.PromotionType type) {
        if (!isAvailable()) return null;
        // Returns null when no provider is set or when the map has no entry for the type.
        return provider.getFeatureTexts().get(type);
    }

    public interface LicenseApi {
        boolean isPro();

        boolean isTrialActive();

        void showUpgrade(android.app.Activity activity);

        String getLicenseId();

        String getDeviceCid();

        String getAdId();

        Map<LicenseUpgradePresenter.PromotionType, String> getFeatureTexts();
    }
}
