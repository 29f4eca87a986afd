/*
 * Runs the upgrade-to-Pro screen: it loads product prices for a promotion, launches subscription
 * or one-time purchases, restores earlier purchases, and turns a confirmed purchase into a stored
 * license. onViewAttached must run first, because it creates the billing helper, the license and
 * purchase singletons and the main-thread handler that every other method uses. Prices flow from a
 * promotion's product list through the billing query into ThinkSku objects, which are handed to
 * the view on the main looper. New, restored and silently re-checked purchases all end in
 * handleInAppPurchase or handleSubsPurchase, which save the order, track it and ask the purchase
 * controller whether to grant Pro. Every asynchronous callback fetches the view again and stops if
 * it is gone.
 */
package com.welvelix.license.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.welvelix.license.R;

import app.core.ErrorReporter;
import app.core.TagLogger;
import app.license.BillingManager;
import app.license.LicenseBridge;
import app.license.LicenseManager;
import app.license.PurchaseController;

import app.billing.BillingPeriod;
import app.billing.InAppProduct;
import app.billing.License;
import app.billing.LicenseSource;
import app.billing.LicenseStatus;
import app.billing.LicenseType;
import app.billing.Offer;
import app.billing.PaymentChannel;
import app.billing.Product;
import app.billing.ProductInfo;
import app.billing.SubscriptionLicense;
import app.billing.SubscriptionProduct;
import app.billing.ThinkSku;
import app.billing.ThinkSku.SkuType;

import purchase.PurchaseInventory;
import purchase.PurchaseUtils;

import app.tracker.EasyTracker;

import app.util2.DeviceUtils;

import mvp.BasePresenter;

import licensecontract.LicenseUpgradeActions;
import licensecontract.LicenseUpgradeView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the upgrade screen's actions. All fields stay null until onViewAttached runs, so any
 * action called before attaching would fail on them.
 */
public class LicenseUpgradePresenter extends BasePresenter<LicenseUpgradeView> implements LicenseUpgradeActions {

    /**
     * Billing connection for this presenter. It is created on attach with the device cid and
     * released in onDispose.
     */
    private BillingManager iabHelper;
    /**
     * Source and sink of the current license. Pro checks read it, and a confirmed purchase writes
     * it.
     */
    private LicenseManager licenseManager;
    /**
     * Saves order and backup records, tracks purchases, and runs the server-side order and product
     * queries.
     */
    private PurchaseController purchaseManager;

    /**
     * Bound to the main looper. It moves price results onto the main thread and delays restore
     * results.
     */
    private Handler mainHandler;

    private static final TagLogger LOG = TagLogger.forTag("LicenseUpgradePresenter");

    /**
     * Builds the collaborators in dependency order. Billing setup is only started here, and later
     * price, purchase and restore calls reuse this same helper.
     */
    @Override
    public void onViewAttached(LicenseUpgradeView view) {
        licenseManager = LicenseManager.getInstance(view.getContext());
        purchaseManager = PurchaseController.getInstance(view.getContext());

        iabHelper = new BillingManager(view.getContext(), LicenseBridge.getDeviceCid());
        iabHelper.startBillingSetup();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onStop() {

    }

    /**
     * A failure while disposing is logged rather than thrown, so teardown of the presenter carries
     * on.
     */
    @Override
    protected void onDispose() {
        try {
            iabHelper.dispose();
        } catch (Exception e) {
            LOG.logThrowable(e);
        }
    }

    /**
     * Reports every activity result as handled without reading it. Purchase outcomes reach this
     * presenter through the billing listeners instead.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    /**
     * Public entry for a purchase. A ProSubs sku goes to the subscription flow, and every other
     * type, ProInApp included, goes to the in-app flow. A missing view or sku makes this a no-op.
     */
    public void startPurchase(ThinkSku sku, String purchase_scene) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        // sku may not be initialized
        if (sku == null) {
            LOG.error("Sku is not loaded, load sku before start purchase!");
            return;
        }

        if (sku.getSkuType() == ThinkSku.SkuType.ProSubs) {
            startSubsPurchase(sku, purchase_scene);
        } else {
            startInAppPurchase(sku, purchase_scene);
        }
    }

    /**
     * Subscription checkout. It is skipped when the stored license is already Pro, sends start and
     * begin_checkout events, and then hands the Activity to billing. A purchase with complete data
     * goes on to handleSubsPurchase.
     */
    private void startSubsPurchase(ThinkSku iabSubProduct, String purchase_scene) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        if (iabSubProduct == null) {
            LOG.error("Sub Sku is not loaded, load sku before start purchase!");
            return;
        }

        License license = licenseManager.getLicense();
        if (license != null && LicenseType.isPro(license.getType())) {
            LOG.info("License has already been Pro, skip the purchase action and refresh ui");
            view.showProLicenseUpgraded();
            return;
        }
        final String skuItemId = iabSubProduct.getSkuItemId();
        LOG.info("Play pay for the iabSubProduct: " + skuItemId);
        EasyTracker.getInstance().sendEvent("iab_sub_pay_start", new EasyTracker.EventParams().putString("where", "from_upgrade_sub").toMap());

        EasyTracker.getInstance().sendEvent("begin_checkout", new EasyTracker.EventParams().putString("where", "from_upgrade_sub").toMap());
        // The view is cast to Activity here, so a view that is not an Activity would throw
        // ClassCastException before billing starts.
        iabHelper.paySubs((Activity) view, iabSubProduct.getPlaySkuInfo(), purchase_scene, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                // The result can arrive after the screen has closed, so the view is fetched again.
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                EasyTracker.getInstance().sendEvent("iab_sub_pay_complete", new EasyTracker.EventParams().putString("where", "from_upgrade_sub").toMap());
                // The purchase needs three non-empty values: productId, packageName (which
                // actually holds the order id from PurchaseUtils) and purchaseToken. If any is
                // empty, an invalid_pay_info failure is tracked and a failed-payment toast is
                // shown.
                final String productId = purchase.c();
                final String packageName = PurchaseUtils.getOrderId(purchase);
                final String purchaseToken = purchase.i();
                if (TextUtils.isEmpty(productId)
                        || TextUtils.isEmpty(packageName)
                        || TextUtils.isEmpty(purchaseToken)) {
                    EasyTracker.getInstance().sendEvent("iab_sub_pay_result", new EasyTracker.EventParams().putString("result", "failure").putString("reason", "invalid_pay_info").toMap());
                    view.showToast(view.getContext().getString(R.string.pay_failed));
                    return;
                }
                EasyTracker.getInstance().sendEvent("iab_sub_pay_result", new EasyTracker.EventParams().putString("result", "success").toMap());

                LOG.info("==> IAB SUB PAY SUCCESSFULLY");
                // handleSubsPurchase checks the same values again, because restore paths reach it
                // without passing this listener.
                handleSubsPurchase(purchase);
            }

            @Override
            public void onPurchaseFailed(int errorCode) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                // 7: item already owned, 1: user canceled
                if (errorCode == 7) {
                    view.showAlreadyPurchased();
                } else if (errorCode != 1) {
                    view.showToast(view.getContext().getString(R.string.pay_failed) + " (" + errorCode + ")");
                }
                EasyTracker.getInstance().sendEvent("iab_sub_pay_result", new EasyTracker.EventParams().putString("result", "failure").putString("reason", String.valueOf(errorCode)).toMap());

                // This method is only reached for ProSubs skus, so purchase_type here is always
                // "subs".
                EasyTracker.getInstance().sendEvent("IAP_Failed", new EasyTracker.EventParams()
                        .putString("purchase_scene",purchase_scene)
                        .putString("purchase_type", iabSubProduct.getSkuType() == SkuType.ProSubs ? "subs" : "inapp")
                        .toMap());
            }
        });
    }

    /**
     * One-time purchase flow. It mirrors the subscription flow with in-app event names and without
     * the begin_checkout event, and it ends in handleInAppPurchase.
     */
    private void startInAppPurchase(ThinkSku iabProduct, String purchase_scene) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        if (iabProduct == null) {
            return;
        }

        License license = licenseManager.getLicense();
        if (license != null && LicenseType.isPro(license.getType())) {
            LOG.info("License has already been Pro, skip the purchase action and refresh ui");
            view.showProLicenseUpgraded();
            return;
        }
        final String skuItemId = iabProduct.getSkuItemId();
        LOG.info("Play pay for the iabProduct: " + skuItemId);
        EasyTracker.getInstance().sendEvent("iab_inapp_pay_start", new EasyTracker.EventParams().putString("where", "from_upgrade_pro").toMap());
        // Same Activity cast as the subscription path. The listener below repeats its empty-value
        // check and its error-code handling.
        iabHelper.payInApp((Activity) view, iabProduct.getPlaySkuInfo(), purchase_scene, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                EasyTracker.getInstance().sendEvent("iab_inapp_pay_complete", new EasyTracker.EventParams().putString("where", "from_upgrade_pro").toMap());
                final String productId = purchase.c();
                final String packageName = PurchaseUtils.getOrderId(purchase);
                final String purchaseToken = purchase.i();
                if (TextUtils.isEmpty(productId)
                        || TextUtils.isEmpty(packageName)
                        || TextUtils.isEmpty(purchaseToken)) {
                    EasyTracker.getInstance().sendEvent("iab_inapp_pay_result", new EasyTracker.EventParams().putString("result", "failure").putString("reason", "invalid_pay_info").toMap());
                    view.showToast(view.getContext().getString(R.string.pay_failed));
                    return;
                }

                EasyTracker.getInstance().sendEvent("iab_inapp_pay_result", new EasyTracker.EventParams().putString("result", "success").toMap());
                handleInAppPurchase(purchase);
            }

            @Override
            public void onPurchaseFailed(int errorCode) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                // 7: item already owned, 1: user canceled
                if (errorCode == 7) {
                    view.showAlreadyPurchased();
                } else if (errorCode != 1) {
                    view.showToast(view.getContext().getString(R.string.pay_failed) + " (" + errorCode + ")");
                }
                EasyTracker.getInstance().sendEvent("iab_inapp_pay_result", new EasyTracker.EventParams().putString("result", "failure").putString("reason", String.valueOf(errorCode)).toMap());

                // This method receives every non-ProSubs sku, so purchase_type here is always
                // "inapp".
                EasyTracker.getInstance().sendEvent("IAP_Failed", new EasyTracker.EventParams()
                        .putString("purchase_scene",purchase_scene)
                        .putString("purchase_type", iabProduct.getSkuType() == SkuType.ProSubs ? "subs" : "inapp")
                        .toMap());
            }
        });
    }

    /**
     * The network check runs before the click event is sent, so offline taps are not counted. A
     * null sku is dropped after the event is sent.
     */
    @Override
    public void onPurchaseClicked(ThinkSku iabProduct, String purchase_scene) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        EasyTracker.getInstance().sendEvent("click_upgrade_button", EasyTracker.EventParams.commonParams("start_purchase_iab_pro"));
        if (iabProduct != null) {
            startPurchase(iabProduct, purchase_scene);
        }
    }

    /**
     * A Pro user gets the upgraded state and no billing query. Otherwise the price loader shows
     * its loading state and starts the query.
     */
    @Override
    public void loadProductSkus(PromotionType promotionType, boolean isPro) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }
        // When the user is already pro, the view shows the upgraded state and no query runs.
        if (isPro) {
            view.showUpgradedState();
        } else {
            // This loading state is cleared in loadIabProductSkus by showSkus on success or by
            // resetView on error.
            view.showLoadingPrice("waiting_for_purchase_iab");
            loadIabProductSkus(promotionType);
        }
    }

    @Override
    public void restorePurchases(final boolean isRetrying) {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkError();
            return;
        }

        if (isRetrying) {
            EasyTracker.getInstance().sendEvent("click_restore_pro_button", null);
            view.showLoading("waiting_for_restore_pro");
        }

        // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the
        // minimum-delay calculation.
        final long startTimeMillis = SystemClock.elapsedRealtime();
        iabHelper.querySubsProducts(new BillingManager.SubsQueryListener() {

            // The shortest time the restore loading state stays visible, so a fast reply does not
            // just flash it.
            private final long minDelayMillis = 2000;

            // Clears the loading state first, then shows a billing-unavailable message for
            // ServiceUnavailable and a general store-unavailable message for any other error type.
            private void handleError(final BillingManager.ErrorType error) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }

                view.dismissRestoreLoading();
                if (error == BillingManager.ErrorType.ServiceUnavailable) {
                    view.showBillingUnavailable();
                }  else {
                    view.showGpUnavailable();
                }
            }

            // In-app purchases take priority, and subscriptions are only checked when there is
            // none. In each list only the first purchase is used. An inventory with neither
            // reaches showNoProPurchased.
            private void handleInventory(final PurchaseInventory inventory, boolean isRetrying) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                view.dismissRestoreLoading();
                if (inventory != null) {
                    final List<Purchase> userInAppPurchases = inventory.getInAppPurchases();
                    if (userInAppPurchases != null && userInAppPurchases.size() > 0) {
                        LOG.info("==> go to handleIabProInAppPurchaseInfo");
                        Purchase owned = userInAppPurchases.get(0);
                        handleInAppPurchase(owned);
                    } else {
                        //no inapp pur, then check sub
                        List<Purchase> userSubsPurchases = inventory.getSubsPurchases();
                        if (userSubsPurchases != null && userSubsPurchases.size() > 0) {
                            LOG.info("==> go to SubsPurchases check handleIabProSubPurchaseInfo");
                            Purchase subsPurchases = userSubsPurchases.get(0);
                            handleSubsPurchase(subsPurchases);
                            return;
                        } else {
                            view.showNoProPurchased(isRetrying);
                        }
                    }
                } else {
                    LOG.info("user inventory should not be null");
                }
            }

            // Time still needed to reach minDelayMillis. A reply after 600 ms gets a 1400 ms
            // delay, and a reply after 2500 ms gets 0.
            private long computeDelay() {
                long now = SystemClock.elapsedRealtime();
                long elapsed = now - startTimeMillis;
                if (elapsed < minDelayMillis) {
                    return minDelayMillis - elapsed;
                }
                return 0;
            }

            @Override
            public void onSuccess(PurchaseInventory inventory) {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                // Only the user-initiated path is delayed and dismisses the loading state. The
                // silent path handles the inventory at once and shows nothing when no purchase is
                // found.
                if (isRetrying) {
                    final long delay = computeDelay();
                    // Within this branch isRetrying is true, so handleInventory will report a
                    // missing purchase to the user.
                    mainHandler.postDelayed(() -> handleInventory(inventory, isRetrying), delay);
                } else {
                    if (inventory != null) {
                        final List<Purchase> userInAppPurchases = inventory.getInAppPurchases();
                        if (userInAppPurchases != null && userInAppPurchases.size() > 0) {
                            LOG.info("==> go to handleIabProInAppPurchaseInfo");
                            Purchase owned = userInAppPurchases.get(0);
                            handleInAppPurchase(owned);
                            return;
                        } else {
                            //no inapp pur, then check sub
                            List<Purchase> userSubsPurchases = inventory.getSubsPurchases();
                            if (userSubsPurchases != null && userSubsPurchases.size() > 0) {
                                LOG.info("==> go to SubsPurchases check handleIabProSubPurchaseInfo");
                                Purchase subsPurchases = userSubsPurchases.get(0);
                                handleSubsPurchase(subsPurchases);
                                return;
                            }
                        }
                    } else {
                        LOG.info("failed to get user inventory");
                    }
                }
            }

            @Override
            public void onError(BillingManager.ErrorType error) {
                LOG.info("failed to get user inventory");
                // On a silent check the error is only logged and the view is left untouched.
                if (isRetrying) {
                    final long delay = computeDelay();
                    mainHandler.postDelayed(() -> handleError(error), delay);
                }
            }
        });
    }

    /**
     * Records the purchase and then asks the purchase controller whether the order is active. An
     * active order stores a lifetime Pro license and refreshes the view, an inactive one shows the
     * already-purchased message, and an error is only logged.
     */
    private void handleInAppPurchase(Purchase purchase) {
        final String productId = purchase.c();
        final String orderId = PurchaseUtils.getOrderId(purchase);
        final String signature = purchase.i();
        // An incomplete purchase is dropped silently here, since the callers have already handled
        // any user-facing message.
        if (TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(signature)) {
            return;
        }
        // The backup record joins the order id and the purchase.i() value with a pipe, so order
        // "A1" and value "t" give "A1|t".
        String iabOrderInfo = orderId + "|" + signature;
        purchaseManager.saveBackupIabOrder(iabOrderInfo);

        // Save order info
        ProductInfo orderInfo = new ProductInfo();
        orderInfo.title = productId;
        orderInfo.id = orderId;
        orderInfo.description = signature;
        purchaseManager.saveOrderInfo(orderInfo);
        // The tracked flag is cleared before trackPurchase runs. The in-app path passes no
        // tracking listener.
        purchaseManager.setUserPurchaseTracked(false);
        purchaseManager.trackPurchase(PaymentChannel.PlayInapp, productId, signature, LicenseBridge.getLicenseId(), null);

        purchaseManager.queryOrder(purchase.e(), orderId, purchase.i(), new PurchaseController.OrderQueryListener() {
            @Override
            public void onResult(boolean isActive) {
                LOG.error("handleIabProInAppPurchaseInfo isActive: " + isActive);
                if (isActive) {
                    // Save Pro IAB license locally
                    final License highestLicense = LicenseManager.newProLifetimeLicense(LicenseSource.PLAY_PRO_IAB, LicenseStatus.OK);
                    licenseManager.setLicense(highestLicense);
                    refreshView();
                } else {
                    LicenseUpgradeView view = getView();
                    if (view == null) {
                        return;
                    }
                    view.showAlreadyPurchased();
                }
            }

            @Override
            public void onError() {
                LOG.error("handleIabProInAppPurchaseInfo: error");
            }
        });
    }

    /**
     * Records a subscription and then queries its state. The handling dialog is opened before the
     * queries, and both query outcomes dismiss it.
     */
    private void handleSubsPurchase(Purchase purchase) {
        LOG.info("==> handleIabProSubPurchaseInfo " + purchase.d());
        final String productId = purchase.c();
        final String orderId = PurchaseUtils.getOrderId(purchase);
        final String signature = purchase.i();
        if (TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(signature)) {
            return;
        }
        final LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }
        // This dialog stays up until one of the queryProducts callbacks below dismisses it.
        view.showHandlingSubPurchaseQuery("querying_iab_sub_item");

        final String iabSubscriptionInfo = orderId + "|" + signature;
        purchaseManager.saveBackupSubsOrder(iabSubscriptionInfo);

        // Save order info
        ProductInfo orderInfo = new ProductInfo();
        orderInfo.title = productId;
        orderInfo.id = orderId;
        orderInfo.description = signature;
        purchaseManager.saveOrderInfo(orderInfo);
        purchaseManager.setUserPurchaseTracked(false);
        // The tracking result is only logged and does not decide whether the license is granted.
        purchaseManager.trackPurchase(PaymentChannel.PlaySubs, productId, signature, LicenseBridge.getLicenseId(), new PurchaseController.TrackPurchaseListener() {
            @Override
            public void onSuccess() {
                LOG.info("==> Track user purchase success");
            }

            @Override
            public void onFailure() {
                LOG.error("==> Track user purchase failed");
            }
        });

        // An auto-renewing subscription is stored as the license and shown as upgraded. An
        // acknowledged one that is not auto-renewing is shown as paused with its token. Anything
        // else shows the already-purchased message. Only the first case changes the stored
        // license.
        purchaseManager.queryProducts(purchase.e(), orderId, purchase.i(), new PurchaseController.ProductQueryListener() {
            @Override
            public void onSuccess(SubscriptionLicense license) {
                LOG.info("==> Query user purchase Success");
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                if (license.autoRenewing) {
                    licenseManager.setLicense(license);
                    view.dismissHandlingDialog();
                    view.showProLicenseUpgraded();
                } else if (license.acknowledged) {
                    view.dismissHandlingDialog();
                    view.showProLicensePaused(license.purchaseToken);
                } else {
                    LOG.error("Pro subs is invalid now");
                    view.dismissHandlingDialog();
                    view.showAlreadyPurchased();
                }
            }

            @Override
            public void onFailure() {
                LOG.error("==> Query user purchase failed");
                // On failure the dialog is dismissed with no message, and the license stays as it
                // was.
                view.dismissHandlingDialog();
            }
        });
    }

    /**
     * The promotion picks a feature text, and PurchaseController parses it into an Offer. Success
     * and failure both update the view through mainHandler.
     */
    private void loadIabProductSkus(PromotionType promotion) {
        String promtionText = LicenseBridge.getFeatureText(promotion);
        queryProductPrices(PurchaseController.parseProductList(promtionText), new SkuQueryCallback() {
            @Override
            public void onSuccess(final List<ThinkSku> thinkSkuList, final Offer offer) {
                LOG.info("==> loadPlayIabProductSku, onQueryIabProductSkuFinished");
                final LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }

                // Posting keeps the view update on the main looper whatever thread delivered the
                // billing result.
                mainHandler.post(() -> showSkus(view, thinkSkuList, offer));
            }

            private void showSkus(LicenseUpgradeView view, final List<ThinkSku> thinkSkuList, final Offer offer) {
                view.hideLoadingPrice();
                view.showProducts(thinkSkuList, offer);
            }

            @Override
            public void onError(Exception e) {
                LOG.logError("load pab iab items sku failed, error ", e);
                // The reason is the text "null" when no exception object was supplied.
                EasyTracker.getInstance().sendEvent("iab_items_load_result", new EasyTracker.EventParams()
                        .putString("result", "failure")
                        .putString("reason", e == null ? "null" : e.getMessage())
                        .toMap());
                mainHandler.post(() -> resetView());
            }

            private void resetView() {
                LicenseUpgradeView view = getView();
                if (view == null) {
                    return;
                }
                view.hideLoadingPrice();
                view.showGpPriceFailed();
            }
        });
    }

    /**
     * Checks the offer, asks billing for prices for all its products, and builds one ThinkSku for
     * each product whose price came back. The list keeps the order of the offer. A successful load
     * may start a silent restore.
     */
    private void queryProductPrices(final Offer iabItemInfoListSummary, final SkuQueryCallback callback) {
        if (iabItemInfoListSummary == null) {
            callback.onError(new IllegalStateException("iabItemInfoListSummary should not be null"));
            return;
        }
        final List<Product> iabProductList = iabItemInfoListSummary.getProducts();
        if (iabProductList == null || iabProductList.isEmpty()) {
            callback.onError(new IllegalStateException("iab product info list should not be empty"));
            return;
        }

        // The map is keyed by product id and keeps insertion order. If two products share an id,
        // the later product replaces the earlier one but keeps its first position.
        final Map<String, Product> productMap = new LinkedHashMap<>();
        for (final Product product : iabProductList) {
            productMap.put(product.id, product);
        }

        iabHelper.queryProducts(iabProductList, new BillingManager.MultiQueryListener() {
            @Override
            public void onError(BillingManager.ErrorType error) {
                callback.onError(new Exception("BillingError : " + error.name()));
            }

            @Override
            public void onSuccess(Map<String, ThinkSku.PlaySkuInfo> priceInfoList) {
                LOG.info("=== onQueryPricesFinished ");
                // A null or empty price map counts as a failure even though the billing call
                // itself succeeded.
                if (priceInfoList == null || priceInfoList.size() == 0) {
                    callback.onError(new Exception("Empty sku Price Info"));
                } else {
                    final List<ThinkSku> thinkSkuList = new ArrayList<>();
                    // The result follows the offer's order, not the order of the response. For an
                    // offer [a, b, c] where b has no price, the result is [a, c] and b is
                    // reported.
                    for (final Map.Entry<String, Product> entry : productMap.entrySet()) {
                        final String playProductId = entry.getKey();
                        final Product iabProduct = entry.getValue();

                        final ThinkSku.PlaySkuInfo skuInfo = priceInfoList.get(playProductId);
                        if (skuInfo == null) {
                            LOG.error("Get null priceInfo from iabProductId: iabProductId");
                            // Response ids are joined with a trailing comma, so ids x and y are
                            // reported as "x,y,".
                            StringBuilder respIdBuilder = new StringBuilder();
                            for (final String respId : priceInfoList.keySet()) {
                                respIdBuilder.append(respId);
                                respIdBuilder.append(",");
                            }
                            ErrorReporter.getInstance().report(
                                    new IllegalStateException("Get null priceInfo from iabProductId: " + playProductId + ", responseId: " + respIdBuilder)
                            );
                            continue;
                        }

                        // In-app products carry no free trial info.
                        ThinkSku thinkSku = null;
                        // A subscription gets the ProSubs type and its billing period, plus trial
                        // days when hasFreeTrial is set. An in-app product gets ProInApp and a
                        // lifetime period.
                        if (iabProduct instanceof SubscriptionProduct) {
                            thinkSku = new ThinkSku(SkuType.ProSubs, playProductId, skuInfo);

                            final SubscriptionProduct iabSubProduct = (SubscriptionProduct) iabProduct;
                            thinkSku.setBillingPeriod(iabSubProduct.period);

                            if (iabSubProduct.hasFreeTrial) {
                                thinkSku.setSupportFreeTrial(true);
                                thinkSku.setFreeTrialDays(iabSubProduct.trialDays);
                            }
                        } else if (iabProduct instanceof InAppProduct) {
                            thinkSku = new ThinkSku(SkuType.ProInApp, playProductId, skuInfo);

                            thinkSku.setBillingPeriod(BillingPeriod.ofLifetime());
                        }
                        // The product's discount is passed on; anything at or below 0.001 counts
                        // as unset, which avoids an exact floating-point compare with zero.
                        if (thinkSku != null && iabProduct.discountPercent > 0.001) {
                            thinkSku.setDiscountPercent(iabProduct.discountPercent);
                        }
                        thinkSkuList.add(thinkSku);
                    }
                    // The skus are delivered before the license check below. A silent restore then
                    // runs only when the trial is active and either no license exists or the
                    // license is not Pro and no order info has been saved.
                    callback.onSuccess(thinkSkuList, iabItemInfoListSummary);
                    License license = licenseManager.getLicense();
                    if (license == null || (!LicenseType.isPro(license.getType()) &&
                            purchaseManager.getOrderInfo() == null)) {
                        if (LicenseBridge.isTrialActive()) {
                            restorePurchases(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Selects which feature text LicenseBridge returns, and that text decides the products
     * offered.
     */
    public enum PromotionType {
        ALL,
        PROMOTION,
        CHRISTMAS,
        SPRING_FESTIVAL,
        ONE_OFF_SALE,
    }

    /**
     * Result contract for queryProductPrices. onSuccess gets the skus in offer order together with
     * the offer. onError gets an exception naming the stage that failed.
     */
    private interface SkuQueryCallback {
        void onSuccess(final List<ThinkSku> thinkSkuList, final Offer offer);

        void onError(Exception e);
    }

    /**
     * Shows the upgraded state when a view is attached and does nothing otherwise.
     */
    private void refreshView() {
        LicenseUpgradeView view = getView();
        if (view == null) {
            return;
        }

        view.showProLicenseUpgraded();
    }
}
