/*
 * Turns a server product-list JSON into an Offer, keeps order and backup order data in a PrefStore
 * named "PurchaseProfile", and starts background store queries and purchase tracking. The static
 * parsers work only on the string they are given. The instance methods share one application
 * Context, one PrefStore and one StoreApiClient, all set up once by the singleton constructor.
 * Queries run as BaseTask subclasses through AsyncTaskExecutor: runInBackground calls
 * StoreApiClient, and onResult sends a null result to the listener's failure callback.
 * trackPurchase uses a plain Thread instead, and each profile write is followed by onStateChanged.
 */
package app.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.billing.BillingPeriod;
import app.billing.InAppProduct;
import app.billing.Offer;
import app.billing.PaymentChannel;
import app.billing.Product;
import app.billing.ProductInfo;
import app.billing.SubscriptionLicense;
import app.billing.SubscriptionProduct;
import app.core.AsyncTaskExecutor;
import app.core.TagLogger;
import app.core.PrefStore;
import app.task.BaseTask;
import configerrors.ConfigParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController {

    private static final TagLogger log = TagLogger.forTag("ThinkPurchaseController");
    private static PurchaseController instance;

    /**
     * Builds the shared controller on the first call. The second null check inside the lock means
     * that if two threads both see null, only the first one to take the lock constructs the
     * controller. The Context passed on later calls is ignored.
     */
    public static PurchaseController getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseController.class) {
                if (instance == null) {
                    instance = new PurchaseController(context);
                }
            }
        }

        return instance;
    }

    // Instance fields.
    private final Context context;
    private final StoreApiClient apiClient;
    private final PrefStore profile;
    private boolean purchaseTracked = false;

    private PurchaseController(Context context) {
        // Keeping the application context rather than the caller's means this long-lived singleton
        // does not hold on to a shorter-lived component.
        this.context = context.getApplicationContext();
        this.profile = new PrefStore("PurchaseProfile");
        this.apiClient = StoreApiClient.getInstance(this.context);
    }

    /**
     * Returns a SubscriptionProduct for item type "subs" and an InAppProduct for "iap", matching
     * the type case-insensitively. It returns null for any other type, or when a required key is
     * missing, because getString then throws JSONException. A missing discount_percent becomes
     * 0.0.
     */
    private static Product parseProduct(JSONObject productJson) {
        try {
            String iabItemType = productJson.getString("iab_item_type");
            String productId = productJson.getString("product_item_id");
            double discountRatio = productJson.optDouble("discount_percent", 0.0);

            if ("subs".equalsIgnoreCase(iabItemType)) {
                String iabPeriod = productJson.getString("subscription_period").trim();
                BillingPeriod billingPeriod = BillingPeriod.parse(iabPeriod);
                // An unparseable period drops this product rather than the whole list.
                if (billingPeriod == null) {
                    return null;
                }

                SubscriptionProduct product = new SubscriptionProduct(productId, billingPeriod, discountRatio);
                // free_trial_days is required only when the trial flag is true; if the flag is set
                // but the days are missing, getInt throws and the product is dropped.
                if (productJson.optBoolean("support_free_trial")) {
                    product.hasFreeTrial = true;
                    product.trialDays = productJson.getInt("free_trial_days");
                }
                return product;
            } else if ("iap".equalsIgnoreCase(iabItemType)) {
                return new InAppProduct(productId, discountRatio);
            } else {
                log.error("Unknown iabItemType: " + iabItemType);
                return null;
            }
        } catch (JSONException e) {
            log.logThrowable(e);
            return null;
        }
    }

    /**
     * Products that fail to parse are skipped, so recommendedIndex points into the filtered list.
     * For items [A (bad), B, C] with C recommended, the list becomes [B, C] and the index is 1.
     * With no match the index stays 0. A missing array or recommended id, or an element that is
     * not an object, makes the whole result null.
     */
    public static Offer parseProductList(String productListResponse) {
        List<Product> productList = new ArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(productListResponse);
            JSONArray prodArray = rootObject.getJSONArray("iab_product_items");
            String recommendedId = rootObject.getString("recommended_iab_item_id");
            int recommendedIndex = 0;
            boolean showUnitPrice = rootObject.optBoolean("show_unit_price", false);
            BillingPeriod.Unit unitPricePeriod = BillingPeriod.Unit.WEEK;
            if (showUnitPrice) {
                // optString returns an empty string when the key is absent, so a missing letter
                // keeps WEEK.
                String periodLetter = rootObject.optString("unit_price_period");
                // Any other letter keeps the default WEEK unit.
                switch (periodLetter) {
                    case "d":
                        unitPricePeriod = BillingPeriod.Unit.DAY;
                        break;
                    case "w":
                        unitPricePeriod = BillingPeriod.Unit.WEEK;
                        break;
                    case "m":
                        unitPricePeriod = BillingPeriod.Unit.MONTH;
                        break;
                    case "y":
                        unitPricePeriod = BillingPeriod.Unit.YEAR;
                        break;
                }
            }

            int length = prodArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject element = prodArray.getJSONObject(i);
                Product product = parseProduct(element);
                if (product != null) {
                    productList.add(product);
                    // Matching ignores case, and if several products match, the last one wins.
                    if (!TextUtils.isEmpty(recommendedId)
                        && product.id.equalsIgnoreCase(recommendedId)) {
                        recommendedIndex = productList.size() - 1;
                    }
                }
            }

            return new Offer(productList, recommendedIndex, showUnitPrice, unitPricePeriod);
        } catch (JSONException e) {
            log.logThrowable(e);
            return null;
        }
    }

    /**
     * Stores title as order_id, id as iab_product_item_id and description as payment_id,
     * overwriting any earlier order. getOrderInfo reads them back with the same mapping. With the
     * Android JSONObject, put with a null value leaves that key out, so a null field makes a later
     * getOrderInfo return null.
     */
    public boolean saveOrderInfo(ProductInfo orderInfo) {
        if (orderInfo == null) {
            return false;
        }

        String orderId = orderInfo.title;
        String iabProductItemId = orderInfo.id;
        String channelOrderId = orderInfo.description;

        JSONObject orderInfoJson = new JSONObject();
        try {
            orderInfoJson.put("order_id", orderId);
            orderInfoJson.put("iab_product_item_id", iabProductItemId);
            orderInfoJson.put("payment_id", channelOrderId);
            profile.putString(context, "pro_inapp_order_info", orderInfoJson.toString());
            onStateChanged();
            return true;
        } catch (JSONException e) {
            log.logThrowable(e);
            return false;
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON lacks any of the three
     * keys.
     */
    public ProductInfo getOrderInfo() {
        String orderInfoStr = profile.getString(context, "pro_inapp_order_info", null);
        if (orderInfoStr == null) {
            return null;
        }

        try {
            JSONObject orderInfoJson = new JSONObject(orderInfoStr);
            String orderId = orderInfoJson.getString("order_id");
            String iabProductItemId = orderInfoJson.getString("iab_product_item_id");
            String channelOrderId = orderInfoJson.getString("payment_id");
            ProductInfo productInfo = new ProductInfo();
            productInfo.id = iabProductItemId;
            productInfo.title = orderId;
            productInfo.description = channelOrderId;
            return productInfo;
        } catch (JSONException e) {
            log.logThrowable(e);
            return null;
        }
    }

    public interface OrderQueryListener {
        void onResult(boolean hasPro);

        void onError();
    }

    /**
     * The three strings become the task's itemType, itemId and appId, in that order. The listener
     * must not be null, because OrderQueryTask.onResult calls it without a check.
     */
    public void queryOrder(final String channelOrderId,
                           final String packageName,
                           final String iabProductItemId,
                           OrderQueryListener listener) {
        AsyncTaskExecutor.executeAsyncTask(
            new OrderQueryTask(
                context,
                channelOrderId,
                packageName,
                iabProductItemId,
                listener),
            new Void[0]);
    }

    public interface ProductQueryListener {
        void onSuccess(SubscriptionLicense license);

        void onFailure();
    }

    public static class ProductQueryTask extends BaseTask<Void, Void, SubscriptionLicense> {
        private final String itemType;
        private final String itemId;
        private final String appId;
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        /**
         * Optional; when it is null the query still runs but its result is dropped.
         */
        private ProductQueryListener listener;

        ProductQueryTask(Context context, String itemType, String itemId, String appId) {
            this.context = context.getApplicationContext();
            this.itemType = itemType;
            this.itemId = itemId;
            this.appId = appId;
        }

        private void setListener(ProductQueryListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected void onResult(SubscriptionLicense subscriptionLicense) {
            if (listener != null) {
                if (subscriptionLicense == null) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(subscriptionLicense);
                }
            }
        }

        /**
         * Fetches the advertising id on the background thread before querying. A
         * ConfigParseException or IOException is logged and becomes null, which onResult reports
         * as onFailure.
         */
        @Override
        protected SubscriptionLicense runInBackground(Void... params) {
            try {
                return StoreApiClient.getInstance(context)
                    .querySubscription(
                        itemType,
                        itemId,
                        appId,
                        GoogleIdProvider.getInstance().getAdvertisingId(context));
            } catch (ConfigParseException | IOException e) {
                log.logThrowable(e);
                return null;
            }
        }
    }

    /**
     * The arguments become the task's itemType, itemId and appId in order: packageName, then
     * iabItemType, then channelPriceCode. The listener is set before execution so onResult can see
     * it.
     */
    public void queryProducts(final String packageName,
                              final String iabItemType,
                              final String channelPriceCode,
                              ProductQueryListener listener) {
        ProductQueryTask task =
            new ProductQueryTask(
                context,
                packageName,
                iabItemType,
                channelPriceCode);
        task.setListener(listener);
        AsyncTaskExecutor.executeAsyncTask(task, new Void[0]);
    }

    /**
     * Stores the response string as given, replacing any earlier backup for in-app orders.
     */
    public void saveBackupIabOrder(String response) {
        profile.putString(context, "backup_pro_inapp_iab_order_info", response);
        onStateChanged();
    }

    /**
     * Same as the in-app backup, but under a separate key for subscription orders.
     */
    public void saveBackupSubsOrder(String response) {
        profile.putString(context, "backup_pro_subs_order_info", response);
        onStateChanged();
    }

    public void setUserPurchaseTracked(boolean purchased) {
        profile.putBoolean(context, "is_user_purchase_tracked", purchased);
        onStateChanged();
    }


    // Called after each profile write; does nothing.
    private void onStateChanged() {

    }

    public interface TrackPurchaseListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Runs on a new thread, so the listener is called from that thread, not the one that called
     * this method.
     */
    public void trackPurchase(final PaymentChannel channel,
                              final String packageName,
                              final String iabProductItemId,
                              final String orderId,
                              final TrackPurchaseListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = GoogleIdProvider.getInstance().getAdvertisingId(context);
                    boolean result = apiClient.trackPurchase(channel, packageName, iabProductItemId, orderId, adId);
                    // Only the tracked flag depends on the server result. If trackPurchase returns
                    // false, the flag is left unset but onSuccess is still called.
                    if (result) {
                        setUserPurchaseTracked(true);
                    }

                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (ConfigParseException e) {
                    log.logError("Failed to track purchase with error ", e);
                    if (listener != null) {
                        listener.onFailure();
                    }
                } catch (IOException e) {
                    log.logError("failed to track purchase for network io error ", e);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Asks StoreApiClient for a lifetime purchase and reports whether it is active. Unlike
     * ProductQueryTask, it stores the Context exactly as it is passed in.
     */
    public static final class OrderQueryTask extends BaseTask<Void, Void, StoreApiClient.LifetimeQueryResult> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final String itemType;
        private final String itemId;
        private final String appId;
        private final OrderQueryListener callback;

        public OrderQueryTask(Context con, String itemType, String itemId, String appId, OrderQueryListener callback) {
            this.context = con;
            this.itemType = itemType;
            this.itemId = itemId;
            this.appId = appId;
            this.callback = callback;
        }

        @Override
        protected void onResult(StoreApiClient.LifetimeQueryResult queryResult) {
            // The base class handling runs before the callback.
            super.onResult(queryResult);
            if (queryResult == null) {
                callback.onError();
            } else {
                // A non-null result always reaches onResult with its isActive value; onError is
                // kept for a null result.
                callback.onResult(queryResult.isActive());
            }
        }

        @Override
        protected StoreApiClient.LifetimeQueryResult runInBackground(Void... voids) {
            try {
                return StoreApiClient.getInstance(context).queryLifetimePurchase(itemType, itemId, appId);
            } catch (ConfigParseException e) {
                log.error("runInBackground " + e.getMessage());
                return null;
            }
        }
    }
}
