package app.license;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.billing.PaymentChannel;
import app.billing.SubscriptionLicense;
import app.core.DeviceIdProvider;
import app.core.TagLogger;
import app.util2.DeviceUtils;
import app.util2.LocaleCodes;
import app.util2.LocaleUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import configerrors.ConfigParseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import qk.b0_2;
import qk.d0_2;
import qk.e0_2;
import qk.r_2;
import qk.y_2;

class StoreApiClient {

    private static final TagLogger logger = TagLogger.forTag(TagLogger.decode("3307060A343703150C07052C02371706"));

    private static StoreApiClient instance;

    private final Context context;
    private String host;

    private StoreApiClient(Context context) {
        this.context = context.getApplicationContext();
        // The host is chosen once, when the singleton is created. Later changes in
        // LicenseBridge.isPro() are not picked up by this instance.
        host = LicenseBridge.isPro() ? "account-test.licensing.example" : "store.licensing.example";
    }

    private String getBaseUrl(){
        return "https://" + host +
                "/api";
    }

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
     * These are the form fields shared by both Play queries. The two app version fields are sent
     * as empty strings when version info for the package is unavailable.
     */
    private r_2.a_2 buildCommonParams(String packageName, String purchaseToken) {
        DeviceUtils.VersionInfo versionInfo = DeviceUtils.getPackageVersionInfo(context, packageName);
        return new r_2.a_2()
                .a("package_name", LocaleCodes.normalize(packageName))
                .a("purchase_token", LocaleCodes.normalize(purchaseToken))
                .a("dcid", DeviceIdProvider.getDeviceId(context))
                .a("region", DeviceUtils.getCountryCode(context))
                .a("language", LocaleCodes.normalize(LocaleUtils.getAppLocale().getLanguage() + "_" + LocaleUtils.getAppLocale().getCountry()))
                .a("device_model", LocaleCodes.normalize(Build.MODEL))
                .a("os_version", LocaleCodes.normalize(Build.VERSION.RELEASE))
                .a("app_version", versionInfo == null ? "" : versionInfo.versionName)
                .a("app_version_code", versionInfo == null ? "" : String.valueOf(versionInfo.versionCode));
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
            y_2 okHttpClient = new y_2();
            r_2.a_2 formBodyBuilder = buildCommonParams(packageName, purchaseToken)
                    .a("product_id", LocaleCodes.normalize(productId));

            // This method fetches the advertising ID itself; querySubscription and trackPurchase
            // take it as an argument. adid and firebase_user_id are sent only when non-empty.
            String adId = GoogleIdProvider.getInstance().getAdvertisingId(context);
            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.a("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.a("firebase_user_id", firebaseUserId);
            }

            r_2 requestBody = formBodyBuilder.b();
            b0_2.a_2 builder = new b0_2.a_2()
                    .h(getBaseUrl() + "/play_billing/query_lifetime");
            builder.a("X-Think-API-Version", "1.1");
            b0_2 request = builder.f(requestBody).b();

            // FirebasePerfOkHttpClient.execute runs the call synchronously, so this method blocks
            // and must not be called on the main thread.
            d0_2 response = FirebasePerfOkHttpClient.execute(okHttpClient.y(request));
            e0_2 responseBody = response.a();
            if (responseBody == null) {
                throw new ConfigParseException("responseBody == null");
            }

            // The body is parsed before the status is checked. An error response must therefore
            // also be JSON carrying error_code and error; otherwise it surfaces as a
            // ConfigParseException without the server's code.
            JSONObject resultObj = new JSONObject(responseBody.o());
            if (response.f() != 200) {
                int errorCode = resultObj.getInt("error_code");
                String errorMsg = resultObj.getString("error");
                logger.error("query User Sub Purchase failed, errorCode=" + errorCode);
                throw new ConfigParseException(errorMsg, errorCode);
            }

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
            y_2 okHttpClient = new y_2();
            r_2.a_2 formBodyBuilder = buildCommonParams(packageName, purchaseToken)
                    .a("subscription_product_id", LocaleCodes.normalize(subscriptionProductId));

            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.a("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.a("firebase_user_id", firebaseUserId);
            }

            r_2 requestBody = formBodyBuilder.b();
            b0_2.a_2 builder = new b0_2.a_2()
                    .h(getBaseUrl() + "/play_billing/query_subscription");
            builder.a("X-Think-API-Version", "1.1");
            b0_2 request = builder.f(requestBody).b();

            d0_2 response = FirebasePerfOkHttpClient.execute(okHttpClient.y(request));
            // A non-200 reply must be JSON with error_code and error. The code is passed on in the
            // thrown ConfigParseException.
            if (response.f() != 200) {
                JSONObject resultObj = new JSONObject(response.a().o());
                int errorCode = resultObj.getInt("error_code");
                String errorMsg = resultObj.getString("error");
                logger.error("query User Sub Purchase failed, errorCode=" + errorCode);
                throw new ConfigParseException(errorMsg, errorCode);
            }

            JSONObject resultObj = new JSONObject(response.a().o());

            long startTimeMillis = resultObj.getLong("start_time_millis");
            long expiryTimeMillis = resultObj.getLong("expiry_time_millis");
            boolean isActive;
            // A missing or non-boolean is_active is logged and treated as false rather than
            // failing the query.
            try {
                isActive = resultObj.getBoolean("is_active");
            } catch (Exception e) {
                isActive = false;
                logger.logThrowable(e);
            }

            // is_paused defaults to false when absent.
            boolean isPaused = resultObj.optBoolean("is_paused", false);
            boolean isAccountHold = resultObj.optBoolean("is_account_hold", false);

            // purchaseToken is stored in orderId and the product ID in purchaseToken. This matches
            // the key pairing LicenseManager uses when saving and loading a SubscriptionLicense.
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

    public boolean trackPurchase(PaymentChannel payMethod, String orderId, String payKey, String email, String adId)
            throws ConfigParseException, IOException {
        // Returns false without any request when orderId or payKey is empty or payMethod is null.
        // An empty email is still sent.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payKey) || payMethod == null) {
            return false;
        }

        try {
            y_2 okHttpClient = new y_2();
            r_2.a_2 formBodyBuilder = new r_2.a_2()
                    .a("package_name", context.getPackageName())
                    .a("email", LocaleCodes.normalize(email))
                    .a("order_id", LocaleCodes.normalize(orderId))
                    .a("pay_key", LocaleCodes.normalize(payKey))
                    .a("pay_method", LocaleCodes.normalize(payMethod.getValue()))
                    .a("device_uuid", LocaleCodes.normalize(DeviceUtils.getAndroidId(context)));

            if (!TextUtils.isEmpty(adId)) {
                formBodyBuilder.a("adid", adId);
            }

            String firebaseUserId = GoogleIdProvider.getInstance().getFirebaseUserId(context);
            if (!TextUtils.isEmpty(firebaseUserId)) {
                formBodyBuilder.a("firebase_user_id", firebaseUserId);
            }

            r_2 requestBody = formBodyBuilder.b();

            b0_2.a_2 builder = new b0_2.a_2()
                    .h(getBaseUrl() + "/order/track_purchase");
            builder.a("X-Think-API-Version", "1.1");
            b0_2 request = builder.f(requestBody).b();

            d0_2 response = FirebasePerfOkHttpClient.execute(okHttpClient.y(request));
            // Returns true only for a 200 reply with a non-empty track_id. A reply without
            // track_id throws JSONException, which becomes a ConfigParseException.
            if (response.f() == 200) {
                JSONObject resultObj = new JSONObject(response.a().o());
                String trackId = resultObj.getString("track_id");
                return !TextUtils.isEmpty(trackId);
            } else {
                JSONObject resultObj = new JSONObject(response.a().o());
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
