/*
 * Drives a Play billing client through setup, price lookups, purchase flows, purchase-history
 * queries and acknowledgement, and hands results back through listener interfaces. The constructor
 * builds the client, and startBillingSetup moves clientState from Inited to SettingUp and then to
 * SetupSucceeded or SetupFailed. Queries made before setup ends are parked in fields, then
 * replayed or failed from the setup callback. Library callbacks may arrive off the main thread, so
 * most listener calls are posted to mainHandler, while acknowledgements run on new threads and
 * only log. productMap is filled by multi-product lookups and read later when a completed purchase
 * is reported to IapEventReporter.
 */
package app.license;

import app.core.DeviceIdProvider;
import app.core.TagLogger;
import app.billing.Product;
import app.billing.ProductType;
import app.billing.ThinkSku;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tracking.PurchaseRecordStore;

import purchase.PurchaseInventory;
import purchase.PurchaseVerifier;

import util.CollectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private static final TagLogger logger =
            TagLogger.forTag(TagLogger.decode("2E0E0D27300902150003083A15"));
    private final Context appContext;
    /**
     * Volatile so that a state written from the setup callback is seen by callers of queryProducts
     * and querySubsPurchases on other threads. It starts at Inited, becomes SettingUp in
     * startBillingSetup, then SetupFailed or SetupSucceeded, and dispose can set Disposed at any
     * point.
     */
    private volatile ClientState clientState;
    /**
     * adId and trackId are filled by GoogleIdProvider callbacks. A non-empty adId together with a
     * non-null trackId lets payInApp and paySubs launch at once, without a fresh lookup.
     */
    private String adId;
    private String trackId;
    private com.android.billingclient.api.d_2 billingClient;
    /**
     * Deferred listener callbacks go through this handler, so those listeners run on the main
     * looper whichever thread the billing callback used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchaseVerifier purchaseVerifier;

    private final boolean enabled = true;

    private ThinkSku.SkuType productType;
    private MultiQueryListener multiProductsListener;
    private List<Product> multiProducts;
    /**
     * Keyed by each SkuDetails' d() value. Each multi-product lookup adds or overwrites entries,
     * and none are ever removed. The same map instance is passed to MultiQueryListener.onSuccess.
     */
    private final Map<String, ThinkSku.PlaySkuInfo> productMap = new HashMap<>();
    private String singleProductId;
    private BillingManager.SingleQueryListener singleProductListener;
    private BillingManager.SubsQueryListener subsQueryListener;
    private Purchase pendingPurchase;
    private BillingManager.ConsumeListener pendingPurchaseListener;
    /**
     * Holds only one in-flight purchase. The launch methods set it, and it is cleared when
     * onPurchasesUpdated hands the result on or when the launch fails at once. A second launch
     * before the first completes replaces it.
     */
    private BillingManager.PurchaseListener purchaseListener;

    /**
     * Only the application context is kept, so an Activity passed here is not retained. The update
     * callback is wired in before setup, but no query runs until startBillingSetup completes.
     */
    public BillingManager(Context context, String publicKey) {
        appContext = context.getApplicationContext();
        purchaseVerifier = new PurchaseVerifier(context.getApplicationContext(), publicKey);
        billingClient = com.android.billingclient.api.d_2.j(context.getApplicationContext())
                .e((result, purchases) -> onPurchasesUpdated(result, purchases))
                .c()
                .a();
        clientState = ClientState.Inited;
    }

    /**
     * Final stage of querySubsPurchases. The subs result has already passed its check in
     * queryInAppPurchases, so only the in-app result is checked here. Both purchase lists are
     * delivered together in a PurchaseInventory, then each purchase whose m() is false has its i()
     * value gathered for background acknowledgement.
     */
    private void handlePurchaseHistory(com.android.billingclient.api.h_2 subsResult,
                                       SubsQueryListener listener, List subsPurchases,
                                       com.android.billingclient.api.h_2 inAppResult,
                                       List inAppPurchases) {
        if (inAppResult.b() != 0) {
            mainHandler.post(() -> failPurchaseHistory(listener));
            return;
        }

        // Delivery is posted before acknowledgement starts, so the listener receives the lists as
        // the queries returned them.
        PurchaseInventory inventory = new PurchaseInventory(inAppPurchases, subsPurchases);
        mainHandler.post(() -> deliverPurchaseHistory(listener, inventory));

        List<String> tokens = new ArrayList<>();
        for (Purchase p : (List<Purchase>) subsPurchases) {
            if (!p.m()) {
                tokens.add(p.i());
            }
        }

        for (Purchase p : (List<Purchase>) inAppPurchases) {
            if (!p.m()) {
                tokens.add(p.i());
            }
        }

        // No thread is started when nothing was collected. For example, two subs purchases with
        // m() true and one in-app purchase with m() false yield one token and one thread.
        if (tokens.size() > 0) {
            acknowledgeAllAsync(tokens);
        }

    }

    /**
     * Second stage of the chain. A nonzero subs result stops here with Misc; otherwise the in-app
     * query is issued on the same client, and both results travel on to handlePurchaseHistory.
     */
    private void queryInAppPurchases(SubsQueryListener subsQueryListener,
                                     com.android.billingclient.api.d_2 client,
                                     com.android.billingclient.api.h_2 subsResult,
                                     List subsPurchases) {
        if (subsResult.b() != 0) {
            mainHandler.post(() -> failSubsPurchases(subsQueryListener));
            return;
        }

        client.m(l2.q_2.a().b("inapp").a(),
                (inAppResult, inAppPurchases) -> {
                    handlePurchaseHistory(subsResult, subsQueryListener, subsPurchases, inAppResult,
                            inAppPurchases);
                });
    }

    /**
     * Serves as the AcknowledgeListener for single purchases. It only logs, at error level,
     * whatever the outcome.
     */
    private static void logAcknowledgeResult(String token, boolean ok) {
        logger.error("Acknowledge purchase: " + token + " result: " + ok);
    }

    /**
     * Runs on the main thread after onPurchasesUpdated posts it. A purchase that fails the
     * verifier check is reported with the passed response code, and a null purchase with code 6. A
     * verified purchase goes to the listener first, is then reported to IapEventReporter once per
     * order id, and is then acknowledged.
     */
    private void handlePurchase(Purchase purchase, BillingManager.PurchaseListener listener,
                                int responseCode) {
        if (purchase != null) {
            if (purchaseVerifier.verify(purchase.d(), purchase.k())) {
                listener.onPurchased(purchase);

                String orderId = purchase.c();
                long recordTime =
                        PurchaseRecordStore.getRecordTime(appContext, orderId);
                // A stored record time means this order was already reported. The method returns
                // here, before acknowledgeAsync, so a repeat delivery of the same order is neither
                // reported nor acknowledged again.
                if (recordTime > 0L) {
                    return;
                }

                List skus = purchase.l();
                // Reporting needs price data from an earlier queryProducts. If the purchase has no
                // skus, productMap is empty or it lacks the first sku, nothing is reported and no
                // record time is saved, so a later delivery of the same order can still be
                // reported.
                if (!CollectionUtil.isEmpty(skus) && !productMap.isEmpty()) {
                    String sku = (String) skus.get(0);
                    ThinkSku.PlaySkuInfo skuInfo = productMap.get(sku);
                    if (skuInfo != null) {
                        double price = skuInfo.getPriceInfo().price;
                        String orderCurrency = skuInfo.getSkuDetails().a();
                        boolean isNotOneTimeConsume =
                                !TextUtils.isEmpty(orderCurrency);
                        // The price is scaled only when a() of the stored details is non-empty and
                        // getConvertRate returns a positive rate for this sku. For example, a
                        // price of 4.99 with rate 0.7 is reported as 3.493; with rate -1 or NaN it
                        // stays 4.99.
                        if (isNotOneTimeConsume) {
                            double convertPercent = this.getConvertRate(sku);
                            if (convertPercent > 0.0D) {
                                price *= convertPercent;
                            }
                        }

                        IapEventReporter.trackIapPurchase(skuInfo.getPriceInfo().currencyCode, price,
                                skuInfo.getSkuDetails().e(), isNotOneTimeConsume, sku, orderCurrency);
                        // Saved only after a report, keyed by order id, so the record-time check
                        // above skips this order next time.
                        PurchaseRecordStore.saveRecordTime(appContext, orderId, System.currentTimeMillis());
                    }
                }
                acknowledgeAsync(purchase.i(), (token, ok) -> logAcknowledgeResult(token, ok));
            } else {
                logger.error("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                listener.onPurchaseFailed(responseCode);
            }
        } else {
            // A zero code with an empty purchase list ends up here and becomes failure code 6.
            listener.onPurchaseFailed(6);
        }
    }

    private static void notifyPurchaseFailed(BillingManager.PurchaseListener listener, int responseCode) {
        listener.onPurchaseFailed(responseCode);
    }

    /**
     * Library callback for launched flows; only the first purchase in the list is handled. The
     * listener is copied into a local before posting and the field is then cleared, so the posted
     * task keeps its target while a later launch can register a new one. With no registered
     * listener the update is dropped.
     */
    private void onPurchasesUpdated(com.android.billingclient.api.h_2 result, List purchases) {
        int responseCode = result.b();
        logger.info("PurchasesUpdatedListener responseCode: " + responseCode);
        // A zero code with a null list falls to the failure branch, and the listener receives code
        // 0.
        if (responseCode == 0 && purchases != null) {
            Purchase purchase = null;
            if (purchases.size() > 0) {
                purchase = (Purchase) purchases.get(0);
            }

            BillingManager.PurchaseListener listener = purchaseListener;
            if (listener != null) {
                Purchase finalPurchase = purchase;
                mainHandler.post(() -> handlePurchase(finalPurchase, listener, responseCode));
                purchaseListener = null;
            }
        } else {
            BillingManager.PurchaseListener listener = purchaseListener;
            if (listener != null) {
                mainHandler.post(() -> notifyPurchaseFailed(listener, responseCode));
                purchaseListener = null;
            }
        }

    }

    /**
     * All four multi-query failure helpers report ErrorType.Misc; they differ only in which case
     * posts them.
     */
    private static void failMultiQuery(BillingManager.MultiQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failMultiNoClient(BillingManager.MultiQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failSkuQuery(BillingManager.MultiQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failSkuEmpty(BillingManager.MultiQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    /**
     * The listener receives the productMap field itself, so later lookups change what it holds.
     */
    private void deliverSkuDetails(BillingManager.MultiQueryListener listener) {
        listener.onSuccess(productMap);
    }

    /**
     * Callback for one request in the chain started by querySkuDetailsChain. Any nonzero code or
     * null list ends the whole chain with Misc and discards the details gathered so far. Otherwise
     * the details are appended to allDetails, and while requests remain the next one is popped and
     * issued, so requests run strictly one after another. After the last request, all gathered
     * details become productMap entries and success is posted once.
     */
    private void onSkuDetailsLoaded(MultiQueryListener listener,
                                    List allDetails,
                                    List remainingRequests,
                                    com.android.billingclient.api.h_2 result,
                                    List skuDetailsList) {
        int responseCode = result.b();

        if (responseCode != 0) {
            mainHandler.post(() -> failSkuQuery(listener));
            return;
        }
        if (skuDetailsList == null) {
            mainHandler.post(() -> failSkuEmpty(listener));
            return;
        }
        logger.info("skuDetailsList :" + skuDetailsList);
        allDetails.addAll(skuDetailsList);

        if (remainingRequests.size() > 0) {
            com.android.billingclient.api.k_2 nextRequest =
                    (com.android.billingclient.api.k_2) remainingRequests.get(0);
            remainingRequests.remove(0);
            querySkuDetails(nextRequest, remainingRequests, allDetails, listener);
            return;
        }
        logger.info("Get IAB SkuDetailInfos count: " + allDetails.size());

        for (SkuDetails skuDetails : (List<SkuDetails>) allDetails) {
            ThinkSku.PriceInfo priceInfo = new ThinkSku.PriceInfo();
            priceInfo.currencyCode = skuDetails.c();
            // The b() value is divided by one million; for example, 4990000 becomes 4.99.
            priceInfo.price = skuDetails.b() / 1E06;
            ThinkSku.PlaySkuInfo skuInfo = new ThinkSku.PlaySkuInfo(priceInfo, skuDetails);
            // Entries with an empty d() are skipped, and when a d() value repeats, the later entry
            // wins.
            if (!TextUtils.isEmpty(skuDetails.d())) {
                productMap.put(skuDetails.d(), skuInfo);
            }
        }

        mainHandler.post(() -> deliverSkuDetails(listener));
    }

    private static void failSubsQuery(BillingManager.SubsQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    /**
     * Launching needs adId and trackId for getAccountId and buildPayProfileId. With both cached,
     * the flow starts now on the caller's thread. Otherwise GoogleIdProvider is asked first, and
     * the flow starts from its callback whichever way the lookup ends.
     */
    public void payInApp(final Activity activity, final ThinkSku.PlaySkuInfo skuInfo,
                         final String sceneId,
                         final BillingManager.PurchaseListener listener) {
        if (adId != null && !adId.isEmpty() && trackId != null) {
            launchInAppFlow(activity, skuInfo, sceneId, listener);
        } else {
            GoogleIdProvider.getInstance().requestIds(appContext, new GoogleIdProvider.IdCallback() {
                @Override
                public void onUserIdReady(String newTrackId) {
                    logger.error("pay_inapp_product onFetchGaidFailure");
                    // On this path adId keeps its old value, so getAccountId falls back to the
                    // device id when adId is empty. trackId also keeps its old value when null is
                    // given.
                    if (newTrackId != null) {
                        trackId = newTrackId;
                    }

                    launchInAppFlow(activity, skuInfo, sceneId, listener);
                }

                @Override
                public void onIdsReady(String newAdId, String newTrackId) {
                    logger.info("pay_inapp_product onFetchGaidSuccess");
                    adId = newAdId;
                    trackId = newTrackId;
                    launchInAppFlow(activity, skuInfo, sceneId, listener);
                }
            });
        }

    }

    /**
     * Same flow as payInApp but ending in launchSubsFlow; both build identical launch parameters
     * from the given details.
     */
    public void paySubs(final Activity activity, final ThinkSku.PlaySkuInfo skuInfo,
                        final String sceneId,
                        final BillingManager.PurchaseListener listener) {
        if (adId != null && !adId.isEmpty() && trackId != null) {
            launchSubsFlow(activity, skuInfo, sceneId, listener);
        } else {
            GoogleIdProvider.getInstance().requestIds(appContext, new GoogleIdProvider.IdCallback() {
                @Override
                public void onUserIdReady(String newTrackId) {
                    logger.error("pay_subs_product onFetchGaidFailure");
                    if (newTrackId != null) {
                        trackId = newTrackId;
                    }

                    launchSubsFlow(activity, skuInfo, sceneId, listener);
                }

                @Override
                public void onIdsReady(String newAdId, String newTrackId) {
                    logger.info("pay_subs_product onFetchGaid Success");
                    adId = newAdId;
                    trackId = newTrackId;
                    launchSubsFlow(activity, skuInfo, sceneId, listener);
                }
            });
        }

    }

    /**
     * Before setup ends, the request is parked in multiProducts and multiProductsListener,
     * replacing any earlier parked one, and is later run or failed from the setup callback. After
     * a failed setup or dispose, Misc is posted at once.
     */
    public void queryProducts(final List<Product> products, final BillingManager.MultiQueryListener listener) {
        if (clientState != ClientState.SetupFailed && clientState != ClientState.Disposed) {
            if (clientState == ClientState.Inited || clientState == ClientState.SettingUp) {
                logger.info("IabHelper is not setup, " +
                        "do query Multiple Iab Products after setup complete");
                multiProducts = products;
                multiProductsListener = listener;
            } else if (clientState == ClientState.SetupSucceeded) {
                this.queryMultiProducts(products, listener);
            }
        } else {
            logger.error("queryPrice failed, mIabClientState: " + clientState);
            mainHandler.post(() -> failMultiQuery(listener));
        }
    }

    /**
     * Works on a copy, so the caller's list is untouched while requests are popped one by one. An
     * empty list issues nothing, and the listener is never called.
     */
    private void querySkuDetailsChain(List<com.android.billingclient.api.k_2> requests,
                                      List<SkuDetails> allDetails,
                                      BillingManager.MultiQueryListener listener) {
        List<com.android.billingclient.api.k_2> remaining = new ArrayList<>(requests);
        if (remaining.size() > 0) {
            com.android.billingclient.api.k_2 next = remaining.get(0);
            remaining.remove(0);
            querySkuDetails(next, remaining, allDetails, listener);
        }
    }

    private void querySkuDetails(com.android.billingclient.api.k_2 next,
                                 List<com.android.billingclient.api.k_2> remainingRequests,
                                 List<SkuDetails> allDetails,
                                 MultiQueryListener listener) {
        // billingClient is read once into a local, so dispose nulling the field between the check
        // and the call cannot cause a null dereference here.
        com.android.billingclient.api.d_2 client = billingClient;
        if (client == null) {
            mainHandler.post(() -> failMultiNoClient(listener));
            return;
        }
        client.n(next, (result, skuDetailsList) -> {
            this.onSkuDetailsLoaded(listener, allDetails, remainingRequests, result, skuDetailsList);
        });
    }

    /**
     * Same parking rule as queryProducts: before setup ends, the listener is held in
     * subsQueryListener, replacing any earlier one. Once setup has succeeded, the subs-then-inapp
     * chain starts at once.
     */
    public void querySubsProducts(SubsQueryListener listener) {
        if (clientState != ClientState.SetupFailed && clientState != ClientState.Disposed) {
            if (clientState == ClientState.Inited || clientState == ClientState.SettingUp) {
                logger.info("IabHelper is not setup, do query after setup complete");
                subsQueryListener = listener;
            } else if (clientState == ClientState.SetupSucceeded) {
                this.querySubsPurchases(listener);
            }
        } else {
            logger.error("queryPrice failed, mIabClientState: " + clientState);
            mainHandler.post(() -> failSubsQuery(listener));
        }
    }

    /**
     * These clear helpers reset parked requests after the setup callback replays them, and on
     * dispose.
     */
    private void clearPendingPurchase() {
        pendingPurchaseListener = null;
        pendingPurchase = null;
    }

    private void clearSubsQuery() {
        subsQueryListener = null;
    }

    private void clearSingleQuery() {
        singleProductId = null;
        productType = null;
        singleProductListener = null;
    }

    /**
     * Each acknowledgement runs on its own new thread. The listener is called from whatever thread
     * the library's callback uses, not from the main thread.
     */
    private void acknowledgeAsync(String token,
                                  BillingManager.AcknowledgeListener listener) {
        (new Thread(() -> acknowledgePurchase(token, listener))).start();
    }

    /**
     * One thread handles the whole token list.
     */
    private void acknowledgeAllAsync(List<String> tokens) {
        Thread thread = new Thread(() -> acknowledgeEach(tokens));
        thread.start();
    }

    /**
     * Replays a parked pendingPurchase after setup. The listener is told of success when the
     * result's b() is zero.
     */
    private void consumePurchase(Purchase purchase,
                                 BillingManager.ConsumeListener listener) {
        l2.i_2 params = l2.i_2.b().b(purchase.i()).a();
        billingClient.b(params,
                (result, token) -> onConsumeResult(listener, purchase, result, token));
    }

    /**
     * Splits products by type: INAPP ids go to the inapp list and every other type goes to subs.
     * Two requests are always built, inapp first, even when one id list is empty, and the chain
     * then runs them in sequence.
     */
    private void queryMultiProducts(List<Product> products,
                                    BillingManager.MultiQueryListener listener) {
        List<String> subsIds = new ArrayList();
        List<String> inAppIds = new ArrayList();

        for (Product product : products) {
            if (product.getType() == ProductType.INAPP) {
                inAppIds.add(product.id);
            } else {
                subsIds.add(product.id);
            }
        }

        List requests = new ArrayList();
        ArrayList<SkuDetails> allDetails = new ArrayList();

        com.android.billingclient.api.k_2.a_2 builder;
        builder = com.android.billingclient.api.k_2.c();
        builder.b(inAppIds).c("inapp");
        requests.add(builder.a());

        builder = com.android.billingclient.api.k_2.c();
        builder.b(subsIds).c("subs");
        requests.add(builder.a());

        this.querySkuDetailsChain(requests, allDetails, listener);
    }

    /**
     * Unlike the multi-product path, this issues one request and leaves productMap untouched.
     * ProSubs maps to "subs" and every other type to "inapp".
     */
    private void querySingleProduct(final String productId, final ThinkSku.SkuType skuType,
                                    final BillingManager.SingleQueryListener listener) {
        if (billingClient == null) {
            mainHandler.post(() -> failSingleNoClient(listener));
            return;
        }
        List<String> skuList = new ArrayList();
        String playSkuType =
                (skuType == ThinkSku.SkuType.ProSubs) ? "subs" : "inapp";
        skuList.add(productId);

        com.android.billingclient.api.k_2.a_2 params = com.android.billingclient.api.k_2.c();
        params.b(skuList).c(playSkuType);

        this.billingClient.n(params.a(), (result, skuDetailsList) -> {
            this.onSingleSkuDetails(listener, productId, skuType, result, skuDetailsList);
        });
    }

    /**
     * First stage of the purchase-history chain: subs purchases here, then in-app purchases in
     * queryInAppPurchases, then delivery in handlePurchaseHistory.
     */
    private void querySubsPurchases(BillingManager.SubsQueryListener listener) {
        com.android.billingclient.api.d_2 client = billingClient;
        if (client == null) {
            mainHandler.post(() -> failSubsNoClient(listener));
            return;
        }

        client.m(
                l2.q_2.a().b("subs").a(),
                (result, subsPurchases) -> {
                    queryInAppPurchases(listener, client, result, subsPurchases);
                });
    }

    /**
     * The listener is registered before launching so that the result arriving in
     * onPurchasesUpdated can find it. A nonzero launch code is reported straight to the listener
     * on the calling thread, not posted, and the registration is dropped.
     */
    private void launchInAppFlow(final Activity activity, final ThinkSku.PlaySkuInfo skuInfo,
                                 final String sceneId,
                                 final BillingManager.PurchaseListener listener) {
        purchaseListener = listener;
        com.android.billingclient.api.g_2 params =
                com.android.billingclient.api.g_2.a()
                        .e(skuInfo.getSkuDetails())
                        .b(getAccountId())
                        .c(buildPayProfileId(sceneId))
                        .a();
        int responseCode = billingClient.i(activity, params).b();
        logger.info("Play pay result : " + responseCode);
        if (responseCode != 0) {
            listener.onPurchaseFailed(responseCode);
            purchaseListener = null;
        }

    }

    /**
     * Same launch as launchInAppFlow; the library call is made once and its result is read twice.
     */
    private void launchSubsFlow(final Activity activity, final ThinkSku.PlaySkuInfo skuInfo,
                                final String sceneId,
                                final BillingManager.PurchaseListener listener) {
        purchaseListener = listener;
        com.android.billingclient.api.g_2 params =
                com.android.billingclient.api.g_2.a()
                        .e(skuInfo.getSkuDetails())
                        .b(getAccountId())
                        .c(buildPayProfileId(sceneId))
                        .a();
        com.android.billingclient.api.h_2 result =
                billingClient.i(activity, params);
        logger.info("Play pay result : " + result.b());
        int responseCode = result.b();
        if (responseCode != 0) {
            listener.onPurchaseFailed(responseCode);
            purchaseListener = null;
        }

    }

    /**
     * For example, an adId of "x1" gives "adid-x1", while a null or empty adId gives "dcid-"
     * followed by DeviceIdProvider's id.
     */
    private String getAccountId() {
        return adId != null && !adId.isEmpty() ? this.getAdIdTrack() :
                this.getDeviceCid();
    }

    /**
     * Reads a JSON string from LicenseBridge.getAdId, shaped like
     * {"default_convert_rate":0.7,"skus_convert_rate":{"pro":0.5}}: sku "pro" gives 0.5 and any
     * other sku gives 0.7. A missing default makes optDouble yield NaN. No string, or text that
     * does not parse, yields -1. handlePurchase applies only values above zero.
     */
    private double getConvertRate(String orderId) {
        double convertPercent = -1.0D;
        String adIdInfo = LicenseBridge.getAdId();
        if (adIdInfo != null && !TextUtils.isEmpty(adIdInfo)) {
            try {
                JSONObject jsonRoot = new JSONObject(adIdInfo);
                double defaultRate = jsonRoot.optDouble("default_convert_rate");
                JSONObject skuRateJson = jsonRoot.optJSONObject("skus_convert_rate");
                if (skuRateJson != null && skuRateJson.has(orderId)) {
                    convertPercent = skuRateJson.optDouble(orderId);
                } else {
                    convertPercent = defaultRate;
                }
            } catch (JSONException e) {
                logger.info("==> read sku convert percent error");
            }

            return convertPercent;
        } else {
            return -1.0D;
        }
    }

    private String getAdIdTrack() {
        return "adid-" + adId;
    }

    /**
     * Builds the profile id passed at launch: "f-" plus trackId, a semicolon, then "s-" plus the
     * scene id, cut to 29 characters in total. For trackId "t9" and sceneId "home" the result is
     * "f-t9;s-home"; a 40-character scene id keeps only its first 27 characters after "s-".
     */
    private String buildPayProfileId(String sceneId) {
        String firstEventTrackingId = "f-" + trackId;
        String sceneTrackIdOriginalValue = "s-" + sceneId;
        logger.info("sceneIdTrackOriginalValue: " + sceneTrackIdOriginalValue);
        String sceneIdTrackValue =
                sceneTrackIdOriginalValue.length() > 29 ?
                        sceneTrackIdOriginalValue.substring(0, 29) : sceneTrackIdOriginalValue;
        String payProfileTrackIds = firstEventTrackingId + ";" + sceneIdTrackValue;
        logger.info("payProfileTrackIds: " + payProfileTrackIds);
        return payProfileTrackIds;
    }

    private String getDeviceCid() {
        return "dcid-" + DeviceIdProvider.getDeviceId(appContext);
    }

    /**
     * Both outcomes are logged first; the listener is told of success only when b() is zero.
     */
    private static void onAcknowledgeResult(String token,
                                            BillingManager.AcknowledgeListener listener,
                                            com.android.billingclient.api.h_2 result) {
        if (result.b() == 0) {
            logger.info("AcknowledgePurchase success, token:" + token);
        } else {
            logger.error("AcknowledgePurchase failed: " + result.b() + ", token: " + token);
        }

        listener.onAcknowledged(token, result.b() == 0);
    }

    /**
     * Runs on the worker thread started by acknowledgeAsync. Precondition: billingClient is still
     * non-null, that is, dispose has not cleared it.
     */
    private void acknowledgePurchase(String token,
                                     BillingManager.AcknowledgeListener listener) {
        l2.a_2 params = l2.a_2.b().b(token).a();
        billingClient.a(params, result -> {
            onAcknowledgeResult(token, listener, result);
        });
    }

    private static void onAcknowledgeAllResult(String token,
                                               com.android.billingclient.api.h_2 result) {
        if (result.b() == 0) {
            logger.info("AcknowledgePurchase success, token: " + token);
        } else {
            logger.error("AcknowledgePurchase failed: " + result.b() + ", token :" + token);
        }

    }

    /**
     * Issues one call per token, in list order, without waiting between them. Results only reach
     * the log.
     */
    private void acknowledgeEach(List tokens) {
        for (Object token : tokens) {
            l2.a_2 params = l2.a_2.b().b((String) token).a();
            billingClient.a(params, result -> {
                onAcknowledgeAllResult((String) token, result);
            });
        }

    }

    private static void onConsumeResult(BillingManager.ConsumeListener listener,
                                        Purchase purchase,
                                        com.android.billingclient.api.h_2 result, String token) {
        listener.onConsumed(purchase, result.b() == 0);
    }

    /**
     * A null list fails first, even with a zero code. A nonzero code or an empty list then fails
     * as missing details. Only the first details entry is used.
     */
    private void onSingleSkuDetails(BillingManager.SingleQueryListener listener,
                                    String productId,
                                    ThinkSku.SkuType skuType, com.android.billingclient.api.h_2 result,
                                    List skuDetailsList) {
        int responseCode = result.b();
        if (skuDetailsList == null) {
            mainHandler.post(() -> failSingleNullList(listener));
            return;
        }

        logger.info("skuDetailsList :" + skuDetailsList);

        SkuDetails skuDetails = null;
        if (responseCode == 0 && skuDetailsList.size() > 0) {
            skuDetails = (SkuDetails) skuDetailsList.get(0);
        }

        if (skuDetails == null) {
            mainHandler.post(() -> failSingleNoDetails(listener));
            return;
        }
        logger.info("Get InAppBilling SkuDetailInfo: " + skuDetails);
        ThinkSku.PriceInfo priceInfo = new ThinkSku.PriceInfo();
        priceInfo.currencyCode = skuDetails.c();
        // Computed in float before being stored; for example, 990000 gives about 0.99, within
        // float precision.
        priceInfo.price = (float) skuDetails.b() * 1.0F / 1000000.0F;
        mainHandler.post(() -> deliverSingleSku(listener, productId, skuType, priceInfo));
    }

    private static void failSingleNoClient(BillingManager.SingleQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failSingleNullList(BillingManager.SingleQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failSingleNoDetails(BillingManager.SingleQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void deliverSingleSku(BillingManager.SingleQueryListener listener, String productId,
                                         ThinkSku.SkuType skuType, ThinkSku.PriceInfo priceInfo) {
        listener.onSuccess(productId, skuType, priceInfo);
    }

    private static void failSubsNoClient(BillingManager.SubsQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failSubsPurchases(BillingManager.SubsQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void failPurchaseHistory(BillingManager.SubsQueryListener listener) {
        listener.onError(ErrorType.Misc);
    }

    private static void deliverPurchaseHistory(SubsQueryListener listener, PurchaseInventory inventory) {
        listener.onSuccess(inventory);
    }

    /**
     * Returns without any change if dispose has already nulled the client. The state moves to
     * SettingUp before the connection starts, so queries made in the meantime are parked rather
     * than run. The id lookup runs alongside setup and only fills adId and trackId for later
     * launches.
     */
    public void startBillingSetup() {
        if (billingClient == null) {
            return;
        }
        logger.info("start IabHelper");
        clientState = ClientState.SettingUp;

        GoogleIdProvider.getInstance().requestIds(appContext, new GoogleIdProvider.IdCallback() {
            @Override
            public void onUserIdReady(String newTrackId) {
                logger.error("startIabClient onFetchGaidFailure");
                trackId = newTrackId;
            }

            @Override
            public void onIdsReady(String newAdId, String newTrackId) {
                logger.info("startIabClient onFetchGaidSuccess");
                adId = newAdId;
                trackId = newTrackId;
            }
        });
        try {

            // The anonymous callback's a method completes setup; its b method only logs and leaves
            // clientState unchanged.
            billingClient.p(new l2.g_2() {
                private static void notifySingleError(SingleQueryListener listener2, ErrorType serviceUnavailable) {
                    listener2.onError(serviceUnavailable);
                }

                private static void notifySubsError(SubsQueryListener listener, ErrorType serviceUnavailable) {
                    listener.onError(serviceUnavailable);
                }

                @Override
                public void a(com.android.billingclient.api.h_2 billingResult) {
                    logger.debug("Setup finished.");

                    // A nonzero code ends setup as failed: code 3 maps to BillingUnavailable, 2 to
                    // ServiceUnavailable and any other code to Misc. Each parked listener receives
                    // that error on the main thread.
                    int responseCode = billingResult.b();
                    if (responseCode != 0) {
                        logger.error("Problem setting up in-app billing: " + responseCode);
                        clientState = ClientState.SetupFailed;
                        //IAB is not available. Notify UI.

                        ErrorType errorType = ErrorType.Misc;
                        if (responseCode == 3) {
                            errorType = ErrorType.BillingUnavailable;
                        } else if (responseCode == 2) {
                            errorType = ErrorType.ServiceUnavailable;
                        }

                        if (singleProductId != null && singleProductListener != null) {
                            //Notify setup failed to the listener.
                            ErrorType finalErrorType = errorType;
                            SingleQueryListener listener2 = singleProductListener;
                            mainHandler.post(() -> notifySingleError(listener2, finalErrorType));
                        }

                        if (multiProducts != null && multiProductsListener != null) {
                            //Notify setup failed to the listener.
                            ErrorType finalErrorType2 = errorType;
                            MultiQueryListener multiListener = multiProductsListener;
                            mainHandler.post(() -> multiListener.onError(finalErrorType2));
                        }

                        if (subsQueryListener != null) {
                            //Notify setup failed to the listener.
                            ErrorType finalErrorType1 = errorType;
                            SubsQueryListener subsQueryListener2 = subsQueryListener;
                            mainHandler.post(() -> notifySubsError(subsQueryListener2, finalErrorType1));
                        }
                    } else {
                        // dispose may have run while setup was pending; in that case the state
                        // stays Disposed and nothing parked is replayed.
                        if (billingClient == null) {
                            return;
                        }
                        // Set before replaying, so queries issued from here see the client as
                        // ready.
                        clientState = ClientState.SetupSucceeded;

                        //IAB is fully set up. Now, if we have queued query request, query it.
                        if (singleProductId != null && singleProductListener != null) {
                            logger.info("To Query Single Iab Product Price");
                            querySingleProduct(singleProductId, productType, singleProductListener);
                            clearSingleQuery();
                        }

                        if (multiProducts != null && multiProductsListener != null) {
                            logger.info("To Query Multiple Iab Products Price");
                            queryMultiProducts(multiProducts, multiProductsListener);
                        }

                        if (subsQueryListener != null) {
                            querySubsPurchases(subsQueryListener);
                            clearSubsQuery();
                        }

                        if (pendingPurchase != null && pendingPurchaseListener != null) {
                            consumePurchase(pendingPurchase, pendingPurchaseListener);
                            clearPendingPurchase();
                        }
                    }
                }

                @Override
                public void b() {
                    logger.info("The BillingService is Disconnected.");
                }
            });
        } catch (Exception e) {
            // Any exception while starting the connection marks setup as failed, so later queries
            // fail at once with Misc.
            logger.logError("IabHelper setup :", e);
            clientState = ClientState.SetupFailed;
        }
    }

    /**
     * The connection is ended and the reference dropped only when the client is non-null and its
     * h() returns true. In every case the state becomes Disposed, parked single, subs and pending
     * requests are cleared, and later queries fail with Misc.
     */
    public void dispose() {
        if (billingClient != null && billingClient.h()) {
            billingClient.d();
            billingClient = null;
        }

        clientState = ClientState.Disposed;
        clearSingleQuery();
        clearSubsQuery();
        clearPendingPurchase();
    }

    public interface ConsumeListener {
        void onConsumed(Purchase purchase, boolean success);
    }

    /**
     * onSuccess receives the shared productMap, keyed by each details entry's d() value.
     */
    public interface MultiQueryListener {
        void onError(BillingManager.ErrorType errorType);

        void onSuccess(Map<String, ThinkSku.PlaySkuInfo> skuInfoMap);
    }

    public interface SingleQueryListener {
        void onError(ErrorType errorType);

        void onSuccess(String productId, ThinkSku.SkuType skuType, ThinkSku.PriceInfo price);
    }

    /**
     * Inited is set at construction and SettingUp in startBillingSetup. The setup callback sets
     * SetupFailed or SetupSucceeded, an exception during setup sets SetupFailed, and dispose sets
     * Disposed.
     */
    private enum ClientState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed;

        ClientState() {
        }
    }

    /**
     * onPurchaseFailed receives the library's code, or 6 when no purchase came back. It may run on
     * the caller's thread when a launch fails at once.
     */
    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseFailed(int responseCode);
    }

    public interface SubsQueryListener {
        void onError(ErrorType errorType);

        void onSuccess(PurchaseInventory inventory);
    }

    /**
     * Setup failures map code 3 to BillingUnavailable and code 2 to ServiceUnavailable; every
     * other failure in this class is Misc.
     */
    public enum ErrorType {
        ServiceUnavailable,
        BillingUnavailable,
        Misc;

        ErrorType() {
        }
    }

    /**
     * Used by acknowledgeAsync; success is true only when the result's b() is zero.
     */
    public interface AcknowledgeListener {
        void onAcknowledged(String token, boolean success);

    }
}
