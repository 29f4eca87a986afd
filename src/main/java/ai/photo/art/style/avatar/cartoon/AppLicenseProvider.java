/*
 * Answers LicenseBridge's licence queries for this app. Pro status is read from LicenseManager on
 * every call. The product-list JSON is read once in the constructor and kept in featureTexts, so
 * an unreadable raw resource makes construction throw. MainApplication installs this provider with
 * LicenseBridge.setProvider before it initializes LicenseManager.
 */
package ai.photo.art.style.avatar.cartoon;

import android.app.Activity;
import android.content.Context;

import app.license.LicenseBridge;
import app.license.LicenseManager;

import com.welvelix.license.ui.presenter.LicenseUpgradePresenter.PromotionType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * The app's licence provider behind LicenseBridge: Pro as LicenseManager stores it, the upgrade
 * screen, the product list JSON of each promotion type from res/raw, and the Play public key.
 */
public class AppLicenseProvider implements LicenseBridge.LicenseApi {

    /**
     * A placeholder: the app's Play public key is not part of this source, so no purchase
     * signature passes the check.
     */
    private static final String PLAY_PUBLIC_KEY = "PLAY_PUBLIC_KEY_PLACEHOLDER";

    private final Context context;
    /**
     * Filled only for PromotionType.ALL, so every other type maps to null; getFeatureTexts hands
     * out this map itself.
     */
    private final Map<PromotionType, String> featureTexts = new EnumMap<>(PromotionType.class);

    public AppLicenseProvider(Context context) {
        this.context = context.getApplicationContext();
        featureTexts.put(PromotionType.ALL, readRaw(R.raw.license_products_all));
    }

    private String readRaw(int resId) {
        // try-with-resources closes the stream on both paths; the bytes decode as UTF-8.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The failure is rethrown unchecked, so app start stops instead of continuing with no
            // product list.
            throw new IllegalStateException("Cannot read the product list", e);
        }
    }

    @Override
    public boolean isPro() {
        // Nothing is cached here; each call asks the LicenseManager singleton.
        return LicenseManager.getInstance(context).isPro();
    }

    /**
     * The app has no trial licence.
     */
    @Override
    public boolean isTrialActive() {
        return false;
    }

    @Override
    public void showUpgrade(Activity activity) {
        // A null scene is passed, so screens opened through the bridge carry no scene extra.
        UpgradeActivity.start(activity, null);
    }

    /**
     * The app has no user account, so there is no licence id.
     */
    @Override
    public String getLicenseId() {
        return null;
    }

    /**
     * The Play public key that purchase signatures are checked against.
     */
    @Override
    public String getDeviceCid() {
        return PLAY_PUBLIC_KEY;
    }

    /**
     * The convert rates of the revenue events: none.
     */
    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public Map<PromotionType, String> getFeatureTexts() {
        return featureTexts;
    }
}
