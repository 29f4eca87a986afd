/*
 * Keeps the device's current license as encrypted JSON in a preference store and rebuilds typed
 * License objects from it on demand. getLicense decrypts the stored text and parses it through
 * jsonToLicense. setLicense compares the new license with the stored one, serializes it through
 * licenseToJson, encrypts it and writes it, then records a downgrade code, posts a
 * LicenseChangedEvent on the default EventBus and sends an analytics event. The encryption key is
 * built from the device's Android ID, so stored data is tied to that ID. isPro checks a
 * remote-config device list before the stored license type.
 */
package app.license;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.billing.FreeLicense;
import app.billing.LifetimeLicense;
import app.billing.License;
import app.billing.LicenseSource;
import app.billing.LicenseStatus;
import app.billing.LicenseType;
import app.billing.SubscriptionLicense;
import app.billing.TimedLicense;
import app.billing.TrialLicense;
import app.core.PrefStore;
import app.core.TagLogger;
import app.core.DcIdStore;
import app.tracker.EasyTracker;
import app.util2.DeviceUtils;
import app.util2.LocaleCodes;

import org.greenrobot.eventbus.EventBus;

import crypto.CryptoUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import remoteconfig.RemoteConfigManager2;

public class LicenseManager {

    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("3307060A342B1F040A01173A2419091B1D0B330B1315"));

    /**
     * Only the application context is held, so the static instance does not keep any Activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static LicenseManager instance;

    private final Context context;
    private final PrefStore preferences;
    private static final String keySuffix = CryptoUtils.decode("374244887599FAE6F0B212150B6E0F7B40E7846035AF71D4");
    /**
     * Set once in the constructor and used by every encrypt and decrypt call, so a license written
     * under one Android ID is read back with a key derived from the current one.
     */
    private final String storageKey;
    /**
     * Volatile so that a true set by init on one thread is seen by isInitialized on another;
     * nothing resets it to false.
     */
    private volatile boolean initialized;

    private LicenseManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = new PrefStore("LicenseProfile");
        String androidId = DeviceUtils.getAndroidId(this.context);
        // The key joins the normalized Android ID with a fixed suffix; if the ID changes,
        // getLicense decrypts with a different key from the one used to write.
        storageKey = LocaleCodes.normalize(androidId) + keySuffix;
    }

    private static FreeLicense newFreeLicense(LicenseSource licenseSource, LicenseStatus status) {
        FreeLicense freeLicense = new FreeLicense();
        freeLicense.source = licenseSource;
        freeLicense.setStatus(status);
        return freeLicense;
    }

    public static LifetimeLicense newProLifetimeLicense(LicenseSource licenseSource, LicenseStatus status) {
        LifetimeLicense license = new LifetimeLicense();
        license.source = licenseSource;
        license.setStatus(status);
        return license;
    }

    /**
     * Used by StoreApiClient for server-confirmed subscriptions; the source and OK status are
     * fixed here, and the caller fills in dates and purchase fields.
     */
    public static SubscriptionLicense newPlayIabLicense() {
        SubscriptionLicense license = new SubscriptionLicense();
        license.source = LicenseSource.PLAY_PRO_IAB;
        license.setStatus(LicenseStatus.OK);
        return license;
    }

    private SubscriptionLicense newSubscriptionLicense(LicenseSource licenseSource, LicenseStatus status) {
        SubscriptionLicense subscriptionLicense = new SubscriptionLicense();
        subscriptionLicense.source = licenseSource;
        subscriptionLicense.setStatus(status);
        return subscriptionLicense;
    }

    private TrialLicense newTrialLicense(LicenseSource licenseSource, LicenseStatus status) {
        TrialLicense trialLic = new TrialLicense();
        trialLic.source = licenseSource;
        trialLic.setStatus(status);
        return trialLic;
    }

    private String decrypt(String value) {
        return CryptoUtils.decrypt(storageKey, value);
    }

    private String encrypt(String value) {
        return CryptoUtils.encrypt(storageKey, value);
    }

    /**
     * The context from the first call decides the instance; later calls ignore their argument, and
     * the lock is taken only while no instance exists.
     */
    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LicenseManager.class) {
                if (instance == null) {
                    instance = new LicenseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes in the default time zone with a fixed pattern and US locale; parseDate reads the same
     * pattern, so the two must change together. A new formatter per call avoids sharing one across
     * threads.
     */
    private static String formatDate(long date) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(date);
    }

    /**
     * A null license gives null, and a JSONException also gives null, which setLicense treats as
     * nothing to write. Key names must match those read in jsonToLicense.
     */
    private String licenseToJson(License license) {
        if (license == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", license.getType().getCode());
            jsonObject.put("license_source_type", license.source.getCode());
            jsonObject.put("status", license.getStatus().getCode());
            if (license instanceof TimedLicense) {
                TimedLicense timedLicense = (TimedLicense) license;
                jsonObject.put("license_period_month", timedLicense.quantity);
                // Dates of zero or less are left out rather than written as the epoch.
                if (timedLicense.startMillis > 0) {
                    jsonObject.put("begin_date", formatDate(timedLicense.startMillis));
                }

                if (timedLicense.endMillis > 0) {
                    jsonObject.put("end_date", formatDate(timedLicense.endMillis));
                }

                // These keys mirror jsonToLicense: orderId goes under "purchase_token",
                // autoRenewing under "purchase_state_valid" and purchaseToken under
                // "subscription_product_id".
                if (timedLicense instanceof SubscriptionLicense) {
                    SubscriptionLicense iabLicense = (SubscriptionLicense) timedLicense;
                    jsonObject.put("purchase_token", iabLicense.orderId);
                    jsonObject.put("purchase_state_valid", iabLicense.autoRenewing);
                    jsonObject.put("subscription_product_id", iabLicense.purchaseToken);
                }
            } else if (license instanceof FreeLicense) {
                FreeLicense freeLicense = (FreeLicense) license;
                jsonObject.put("is_trial_license_created", freeLicense.enabled);
            }

            return jsonObject.toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Maps the change to a downgrade code before announcing it. A drop to Free from ProLifetime
     * gives 1, 2 or 5 by source, from ProSubs 3, from Trial 4; anything else, including a null
     * side, gives 0. For example, a ProLifetime license from PLAY_PRO_KEY becoming Free stores 1.
     */
    private void notifyLicenseChanged(License oldLicense, License newLicense) {
        // record downgrade
        if (oldLicense != null && newLicense != null) {
            logger.debug("notifyLicenseChanged, " + oldLicense.getType() + "(" + oldLicense.source + ")" + " -> "
                    + newLicense.getType() + "(" + newLicense.source + ")");

            LicenseType oldType = oldLicense.getType();
            LicenseType newType = newLicense.getType();
            if (oldType == LicenseType.ProLifetime && newType == LicenseType.Free) {
                LicenseSource source = oldLicense.source;
                if (source == LicenseSource.PLAY_PRO_KEY) {
                    recordDowngrade(1);
                } else if (source == LicenseSource.THINK_STORE) {
                    recordDowngrade(2);
                } else if (source == LicenseSource.PLAY_PRO_IAB) {
                    recordDowngrade(5);
                } else {
                    // This throws before the event is posted, so setLicense has already written
                    // the new license but listeners and analytics are not told.
                    throw new IllegalArgumentException("Unexpected licenseSourceType: " + oldLicense.source);
                }
            } else if (oldType == LicenseType.ProSubs && newType == LicenseType.Free) {
                recordDowngrade(3);
            } else if (oldType == LicenseType.Trial && newType == LicenseType.Free) {
                recordDowngrade(4);
            } else {
                recordDowngrade(0);
            }
        } else {
            recordDowngrade(0);
        }

        // Posted after setLicense has written storage, so a subscriber calling getLicense sees the
        // new license whenever serialization succeeded.
        EventBus.getDefault().post(new LicenseChangedEvent(oldLicense, newLicense));
    }

    /**
     * Reverses formatDate; null, empty or unparsable text gives 0, the same value licenseToJson
     * leaves out as no date.
     */
    private static long parseDate(String s) {
        if (s == null || TextUtils.isEmpty(s)) {
            return 0;
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return dateFormat.parse(s).getTime();
        } catch (ParseException e) {
            logger.logError("ParseException:", e);
        }

        return 0;
    }

    /**
     * Rebuilds the subclass named by "type"; a missing required key throws JSONException, and a
     * type other than the four handled gives null. ProSubs and Trial need both date strings, while
     * "license_period_month" defaults to 0 and "is_trial_license_created" to false.
     */
    private License jsonToLicense(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        int typeCode = jsonObject.getInt("type");
        LicenseType type = LicenseType.fromCode(typeCode);
        int licenseSourceType = jsonObject.getInt("license_source_type");
        int status = jsonObject.getInt("status");
        LicenseStatus licenseStatus = LicenseStatus.fromCode(status);
        LicenseSource licenseSource = LicenseSource.fromCode(licenseSourceType);

        if (type == LicenseType.ProLifetime) {
            return newProLifetimeLicense(licenseSource, licenseStatus);
        } else {
            if (type == LicenseType.ProSubs || type == LicenseType.Trial) {
                String beginDateStr = jsonObject.getString("begin_date");
                String endDateStr = jsonObject.getString("end_date");
                int monthCount = jsonObject.optInt("license_period_month", 0);

                TimedLicense timedLicense;
                if (type == LicenseType.ProSubs) {
                    SubscriptionLicense timedLic = newSubscriptionLicense(licenseSource, licenseStatus);
                    timedLic.orderId = jsonObject.getString("purchase_token");
                    timedLic.autoRenewing = jsonObject.getBoolean("purchase_state_valid");
                    timedLic.purchaseToken = jsonObject.getString("subscription_product_id");
                    timedLicense = timedLic;
                } else {
                    timedLicense = newTrialLicense(licenseSource, licenseStatus);
                }

                long beginMillis = parseDate(beginDateStr);
                long endMillis = parseDate(endDateStr);
                timedLicense.startMillis = beginMillis;
                timedLicense.endMillis = endMillis;
                timedLicense.quantity = monthCount;

                return timedLicense;
            } else {
                if (type == LicenseType.Free) {
                    FreeLicense freeLic = newFreeLicense(licenseSource, licenseStatus);
                    boolean isTrialLicenseCreated = false;
                    if (jsonObject.has("is_trial_license_created")) {
                        isTrialLicenseCreated = jsonObject.getBoolean("is_trial_license_created");
                    }
                    freeLic.enabled = isTrialLicenseCreated;
                    return freeLic;
                }
            }
        }
        return null;
    }

    /**
     * Nothing is cached here: each call reads, decrypts and parses again. Missing text, a null
     * decryption result or bad JSON all give null.
     */
    public License getLicense() {
        String licenseJson = preferences.getString(context, "LicenseInfo", null);
        if (licenseJson == null) {
            return null;
        }

        String decrypted = decrypt(licenseJson);
        if (decrypted == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(decrypted);
            return jsonToLicense(jsonObject);
        } catch (JSONException ex) {
            logger.logThrowable(ex);
        }

        return null;
    }

    /**
     * Returns the stored id, creating and saving a random UUID when it is empty, so later calls
     * return the same value.
     */
    public String getDeviceId(Context context) {
        String id = DcIdStore.getDcId(context);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            DcIdStore.setDcId(context, id);
        }

        return id;
    }

    /**
     * Called once at app start, after LicenseBridge has the app's provider. The upgrade screen
     * opens only after it.
     */
    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * showPurchaseUi depends on this value.
     */
    public boolean isTestMode() {
        return LicenseBridge.isAvailable();
    }

    /**
     * A device whose id is listed under "com_TestProLicenseDeviceId" counts as Pro without any
     * stored license; otherwise the stored type decides, and no license means not Pro. getDeviceId
     * may create and save an id during this check.
     */
    public boolean isPro() {
        String[] deviceIds = RemoteConfigManager2.getInstance().getStringArray("com_TestProLicenseDeviceId", null);
        if (deviceIds != null) {
            for (String id : deviceIds) {
                if (id != null && id.equals(getDeviceId(context))) {
                    return true;
                }
            }
        }

        License license = getLicense();
        if (license != null) {
            LicenseType type = license.getType();
            if (LicenseType.isPro(type)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing when both sides are null or License.equals reports them equal, so repeating the
     * same license fires no event. A null license clears the stored text.
     */
    public void setLicense(License newLicense) {
        License oldLicense = getLicense();
        if (oldLicense == null && newLicense == null) {
            return;
        }
        if (oldLicense != null && oldLicense.equals(newLicense)) {
            return;
        }

        if (newLicense == null) {
            preferences.setString(context, "LicenseInfo", null);
        } else {
            String newLicJson = licenseToJson(newLicense);
            // If serialization fails, the old text stays stored, yet the change is still announced
            // below.
            if (newLicJson != null) {
                preferences.setString(context, "LicenseInfo", encrypt(newLicJson));
            }
        }

        notifyLicenseChanged(oldLicense, newLicense);

        // The label is the two type strings joined by "_to_", with "empty" for a null side, so
        // clearing a license gives a label ending in "_to_empty".
        String categoryValue = (oldLicense != null ? oldLicense.getType() : "empty") + "_to_" + (newLicense != null ? newLicense.getType() : "empty");
        EasyTracker.getInstance().sendEvent("license_change", EasyTracker.EventParams.commonParams(categoryValue));
    }


    /**
     * Overwrites any earlier code; every change that reaches notifyLicenseChanged calls this, so a
     * change that is not a downgrade to Free resets it to 0.
     */
    public void recordDowngrade(int downgradeType) {
        preferences.setInt(context, "LicenseDowngraded", downgradeType);
    }

    /**
     * Opens the upgrade screen only when isTestMode is true and otherwise returns without any
     * feedback.
     */
    public void showPurchaseUi(Activity activity) {
        if (!isTestMode()) {
            return;
        }
        LicenseBridge.showUpgrade(activity);
    }

    /**
     * Carries both sides of a change, either of which may be null, to EventBus subscribers.
     */
    public static class LicenseChangedEvent {

        private final License oldLicense;
        private final License newLicense;

        LicenseChangedEvent(License oldLicense, License newLicense) {
            this.oldLicense = oldLicense;
            this.newLicense = newLicense;
        }
    }
}
