/*
 * Groups one nested callback, PurchaseListener, through which ProductAdapter reports a tapped
 * product.
 */
package adapter;

import app.billing.ThinkSku;

/**
 * What the upgrade screen hears from its product list.
 */
public interface ProductListener {

    interface PurchaseListener {
        /**
         * The user chose to buy the product at this position.
         */
        void onPurchase(int position, ThinkSku sku);
    }
}
