/*
 * Sends form-encoded POST requests to a licensing server and turns the JSON replies into results:
 * whether a lifetime purchase is active, a SubscriptionLicense built from the subscription status,
 * or whether a purchase was tracked. Each call builds its form, adds the ad id and the Firebase
 * user id when they are present, and posts to a path under getBaseUrl with a fixed API version
 * header. The call runs synchronously through the Firebase performance wrapper, so it blocks its
 * thread. A non-200 reply is read as JSON for "error_code" and "error" and rethrown as
 * ConfigParseException, and JSON errors are wrapped the same way.
 */
package app.license;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.billing.PaymentChannel;
import app.billing.SubscriptionLicense;
import app.core.DeviceIdProvider;
import app.core.TagLogger;
import app.core2.AppPrefs;
import app.util2.DeviceUtils;
import app.util2.LocaleCodes;
import app.util2.LocaleUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import configerrors.ConfigParseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class StoreApiClient {

    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("3307060A343703150C07052C02371706"));

    private static StoreApiClient instance;

    private final Context context;
    /**
     * Set only in the constructor; getBaseUrl builds the default base from it.
     */
    private String host;

    private StoreApiClient(Context context) {
        this.context = context.getApplicationContext();
        // The host is chosen once, when the singleton is created: the test host while the app's
        // debug switch is on. Later changes are not picked up by this instance.
        host = AppPrefs.isDebugEnabled(this.context) ? "account-test.licensing.example" : "store.licensing.example";
    }

    /**
     * The store.url setting, read at each request, points the client at another server.
     */
    private String getBaseUrl(){
        // The result prefixes every endpoint path, such as "/play_billing/query_lifetime", so a
        // store.url value ending in "/" yields a doubled slash.
        return System.getProperty("store.url", "https://" + host +
                "/api");
    }

    /**
     * The first caller's context is kept, and it also fixes the host through the debug switch.
     */
    public static StoreApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (StoreApiClient.class) {
                if (instance == null) {
                    instance = new StoreApiClient(context);
                }
            }
        }

        return instance;
    }

    /**
     * Holds the fields shared by both Play billing queries. Version fields become empty strings
     * when version info is null, and "language" joins the app locale's language and country with
     * "_", so "en" and "US" give "en_US" before normalization. "dcid" comes from DeviceIdProvider,
     * not from LicenseManager.getDeviceId.
     */
    private FormBody.Builder buildCommonParams(String packageName, String purchaseToken) {
        DeviceUtils.VersionInfo versionInfo = DeviceUtils.getPackageVersionInfo(context, packageName);
        return new FormBody.Builder()
                .add("package_name", LocaleCodes.normalize(packageName))
                .add("purchase_token", LocaleCodes.normalize(purchaseToken))
                .add("dcid", DeviceIdProvider.getDeviceId(context))
                .add("region", DeviceUtils.getCountryCode(context))
                .add("language", LocaleCodes.normalize(LocaleUtils.getAppLocale().getLanguage() + "_" + LocaleUtils.getAppLocale().getCountry()))
                .add("device_model", LocaleCodes.normalize(Build.MODEL))
                .add("os_version", LocaleCodes.normalize(Build.VERSION.RELEASE))
                .add("app_version", versionInfo == null ? "" : versionInfo.versionName)
                .add("app_version_code", versionInfo == null ? "" : String.valueOf(versionInfo.versionCode));
    }

    /**
     * 参数为空时返回null<br>
     */
    public LifetimeQueryResult queryLifetimePurchase(String packageName, String productId, String purchaseToken)
            throws ConfigParseException {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken)) {
            logger.info("empty parameter passed");
            return null;
        }

        logger.info(packageName + "\n" + productId);

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody.Builder formBodyBuilder = buildCommonParams(packageName, purchaseToken)
                    .add("product_id", LocaleCodes.normalize(productId));

            // This query fetches the ad id itself, whereas querySubscription and trackPurchase
            // take it from the caller.
            String adId = GoogleIdProvider.getInstance().getAdvertisingId(context);
            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.add("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.add("firebase_user_id", firebaseUserId);
            }

            FormBody requestBody = formBodyBuilder.build();
            Request.Builder builder = new Request.Builder()
                    .url(getBaseUrl() + "/play_billing/query_lifetime");
            builder.addHeader("X-Think-API-Version", "1.1");
            Request request = builder.post(requestBody).build();

            // Blocking network call; on Android's main thread it would throw
            // NetworkOnMainThreadException, so callers must run it elsewhere.
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ConfigParseException("responseBody == null");
            }

            // The body is parsed before the status check, so an error reply that is not JSON
            // surfaces as the wrapped JSONException instead of the server's error code.
            JSONObject resultObj = new JSONObject(responseBody.string());
            if (response.code() != 200) {
                int errorCode = resultObj.getInt("error_code");
                String errorMsg = resultObj.getString("error");
                logger.error("query User Sub Purchase failed, errorCode=" + errorCode);
                throw new ConfigParseException(errorMsg, errorCode);
            }

            // A missing "is_active" throws JSONException, which the catch below turns into
            // ConfigParseException.
            return new LifetimeQueryResult(resultObj.getBoolean("is_active"));
        } catch (JSONException | IOException ex) {
            logger.logError("JSONException when query User Sub Purchased: ", ex);
            throw new ConfigParseException(ex);
        }
    }

    public static class LifetimeQueryResult {

        private final boolean active;

        public LifetimeQueryResult(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    /**
     * 参数为空时返回null<br>
     */
    public SubscriptionLicense querySubscription(
            String packageName,
            String subscriptionProductId,
            String purchaseToken,
            String adId
    ) throws ConfigParseException, IOException {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(subscriptionProductId) || TextUtils.isEmpty(purchaseToken)) {
            logger.info("empty parameter passed");
            return null;
        }

        logger.info(packageName + "\n" + subscriptionProductId);

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody.Builder formBodyBuilder = buildCommonParams(packageName, purchaseToken)
                    .add("subscription_product_id", LocaleCodes.normalize(subscriptionProductId));

            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.add("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.add("firebase_user_id", firebaseUserId);
            }

            FormBody requestBody = formBodyBuilder.build();
            Request.Builder builder = new Request.Builder()
                    .url(getBaseUrl() + "/play_billing/query_subscription");
            builder.addHeader("X-Think-API-Version", "1.1");
            Request request = builder.post(requestBody).build();

            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            if (response.code() != 200) {
                JSONObject resultObj = new JSONObject(response.body().string());
                int errorCode = resultObj.getInt("error_code");
                String errorMsg = resultObj.getString("error");
                logger.error("query User Sub Purchase failed, errorCode=" + errorCode);
                throw new ConfigParseException(errorMsg, errorCode);
            }

            JSONObject resultObj = new JSONObject(response.body().string());

            // Both times are required, and a missing one fails the whole query; a missing or
            // malformed "is_active" is only logged and read as false.
            long startTimeMillis = resultObj.getLong("start_time_millis");
            long expiryTimeMillis = resultObj.getLong("expiry_time_millis");
            boolean isActive;
            try {
                isActive = resultObj.getBoolean("is_active");
            } catch (Exception e) {
                isActive = false;
                logger.logThrowable(e);
            }

            boolean isPaused = resultObj.optBoolean("is_paused", false);
            boolean isAccountHold = resultObj.optBoolean("is_account_hold", false);

            // The fields are filled the way LicenseManager stores them: orderId holds the purchase
            // token, purchaseToken holds the product id and autoRenewing holds the active flag.
            SubscriptionLicense googleSub = LicenseManager.newPlayIabLicense();
            googleSub.startMillis = startTimeMillis;
            googleSub.endMillis = expiryTimeMillis;
            googleSub.orderId = purchaseToken;
            googleSub.purchaseToken = subscriptionProductId;
            googleSub.autoRenewing = isActive;
            googleSub.acknowledged = isPaused;

            return googleSub;
        } catch (JSONException ex) {
            logger.logError("JSONException when query User Sub Purchased: ", ex);
            throw new ConfigParseException(ex);
        }
    }

    /**
     * Returns false without contacting the server when orderId or payKey is empty or payMethod is
     * null, and true only for a 200 reply with a non-empty "track_id". Unlike the billing queries,
     * it sends the app's own package name and the Android ID instead of the common parameters.
     */
    public boolean trackPurchase(PaymentChannel payMethod, String orderId, String payKey, String email, String adId)
            throws ConfigParseException, IOException {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payKey) || payMethod == null) {
            return false;
        }

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("package_name", context.getPackageName())
                    .add("email", LocaleCodes.normalize(email))
                    .add("order_id", LocaleCodes.normalize(orderId))
                    .add("pay_key", LocaleCodes.normalize(payKey))
                    .add("pay_method", LocaleCodes.normalize(payMethod.getValue()))
                    .add("device_uuid", LocaleCodes.normalize(DeviceUtils.getAndroidId(context)));

            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.add("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.add("firebase_user_id", firebaseUserId);
            }

            FormBody requestBody = formBodyBuilder.build();

            Request.Builder builder = new Request.Builder()
                    .url(getBaseUrl() + "/order/track_purchase");
            builder.addHeader("X-Think-API-Version", "1.1");
            Request request = builder.post(requestBody).build();

            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            // Any other status is read as an error body and thrown as ConfigParseException, so
            // false comes only from the checks above or an empty "track_id".
            if (response.code() == 200) {
                JSONObject resultObj = new JSONObject(response.body().string());
                String trackId = resultObj.getString("track_id");
                return !TextUtils.isEmpty(trackId);
            } else {
                JSONObject resultObj = new JSONObject(response.body().string());
                int errorCode = resultObj.getInt("error_code");
                String errorMsg = resultObj.getString("error");
                logger.error("track UserPurchase failed, errorCode=" + errorCode);
                throw new ConfigParseException(errorMsg, errorCode);
            }
        } catch (JSONException ex) {
            logger.logError("JSONException when track UserPurchased: ", ex);
            throw new ConfigParseException(ex);
        }
    }
}
