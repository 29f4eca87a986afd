/*
 * Sends one "iap_purchase" event through EasyTracker, with the purchase's currency, price, sku
 * type, trial flag, sku and trial period as parameters. Nothing here checks for repeats.
 */
package app.license;

import app.tracker.EasyTracker;

/**
 * Reports a purchase's revenue, once per order (BillingManager keeps the record).
 */
public class IapEventReporter {

    public static void trackIapPurchase(String currencyCode, double price, String skuType, boolean hasTrial,
                                        String sku, String freeTrialPeriod) {
        // The price is sent as text through String.valueOf, so 4.99 becomes "4.99" and 5.0 becomes
        // "5.0".
        EasyTracker.getInstance().sendEvent("iap_purchase", new EasyTracker.EventParams()
                .putString("currency", currencyCode)
                .putString("price", String.valueOf(price))
                .putString("sku_type", skuType)
                .putBoolean("has_trial", hasTrial)
                .putString("sku", sku)
                .putString("free_trial_period", freeTrialPeriod)
                .toMap());
    }
}
