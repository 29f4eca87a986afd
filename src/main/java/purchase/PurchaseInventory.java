/*
 * Immutable pair of purchase lists, one for in-app items and one for subscriptions, kept as passed
 * in and returned by the getters as the same objects.
 */
package purchase;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The user's owned purchases, in-app and subscriptions, as the billing client listed them.
 */
public class PurchaseInventory {

    private final List<Purchase> inAppPurchases;
    private final List<Purchase> subsPurchases;

    public PurchaseInventory(List<Purchase> inAppPurchases, List<Purchase> subsPurchases) {
        this.inAppPurchases = inAppPurchases;
        this.subsPurchases = subsPurchases;
    }

    public List<Purchase> getInAppPurchases() {
        return inAppPurchases;
    }

    public List<Purchase> getSubsPurchases() {
        return subsPurchases;
    }
}
