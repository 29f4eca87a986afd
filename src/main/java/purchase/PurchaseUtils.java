/*
 * A single static helper over a billing library Purchase: only the first entry of the list it
 * reads is used, and the rest are ignored.
 */
package purchase;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseUtils {

    /**
     * The purchased product's id (the first of its SKUs), or null when it has none. Callers store
     * and send it as the product id.
     */
    public static String getOrderId(Purchase purchase) {
        List<String> skus = purchase.l();
        return skus.isEmpty() ? null : skus.get(0);
    }
}
