/*
 * Tests the order info PurchaseController keeps and its static parser for the product list JSON.
 * The order info round trip uses the title, id and description fields of ProductInfo. The parser
 * keeps subs and iap items, whose type matches in any case, and gives the recommended product as
 * an index into the list it kept.
 */
package app.license;

import static org.junit.Assert.*;

import app.billing.BillingPeriod;
import app.billing.InAppProduct;
import app.billing.Offer;
import app.billing.ProductInfo;
import app.billing.SubscriptionProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase profile: order info kept, and the product list JSON read into an Offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {

    @Test
    public void orderInfoIsKeptAndTheProductListIsParsedIntoAnOffer() {
        PurchaseController controller = PurchaseController.getInstance(RuntimeEnvironment.getApplication());
        ProductInfo order = new ProductInfo();
        order.title = "GPA.0001";
        order.id = "pro_lifetime";
        order.description = "token-1";
        assertTrue(controller.saveOrderInfo(order));
        ProductInfo read = controller.getOrderInfo();
        assertEquals("GPA.0001", read.title);
        assertEquals("pro_lifetime", read.id);
        assertEquals("token-1", read.description);

        order.description = null;
        controller.saveOrderInfo(order);
        // After a record with a null description is saved, getOrderInfo returns null instead of a
        // partly filled record.
        assertNull("a record missing a field reads as none", controller.getOrderInfo());

        Offer offer = PurchaseController.parseProductList("{\"iab_product_items\":["
                + "{\"iab_item_type\":\"subs\",\"product_item_id\":\"m\",\"subscription_period\":\"1m\","
                + "\"support_free_trial\":true,\"free_trial_days\":3},"
                + "{\"iab_item_type\":\"IAP\",\"product_item_id\":\"life\",\"discount_percent\":0.3}],"
                + "\"recommended_iab_item_id\":\"LIFE\",\"show_unit_price\":true,\"unit_price_period\":\"m\"}");
        assertEquals(2, offer.getProducts().size());
        // subscription_period 1m reads as a count of 1 in MONTH, and free_trial_days gives
        // trialDays 3.
        SubscriptionProduct monthly = (SubscriptionProduct) offer.getProducts().get(0);
        assertEquals(BillingPeriod.Unit.MONTH, monthly.period.unit);
        assertEquals(1, monthly.period.count);
        assertEquals(3, monthly.trialDays);
        InAppProduct lifetime = (InAppProduct) offer.getProducts().get(1);
        assertEquals(0.3, lifetime.discountPercent, 1e-9);
        // The recommended id LIFE matches the product id life despite the case, giving index 1.
        assertEquals(1, offer.getRecommendedIndex());
        assertTrue(offer.isShowUnitPrice());
        assertEquals(BillingPeriod.Unit.MONTH, offer.getUnitPricePeriod());

        // Without a recommended_iab_item_id the parser returns no offer at all, even though the
        // empty product list itself is valid.
        assertNull("no recommended id", PurchaseController.parseProductList("{\"iab_product_items\":[]}"));
    }

    @Test
    public void recommendedIndexCountsOnlyTheProductsKept() {
        Offer offer = PurchaseController.parseProductList("{\"iab_product_items\":["
                + "{\"iab_item_type\":\"coupon\",\"product_item_id\":\"x\"},"
                + "{\"iab_item_type\":\"subs\",\"product_item_id\":\"w\",\"subscription_period\":\"1q\"},"
                + "{\"iab_item_type\":\"iap\",\"product_item_id\":\"a\"},"
                + "{\"iab_item_type\":\"iap\",\"product_item_id\":\"b\"}],"
                + "\"recommended_iab_item_id\":\"b\"}");
        // Only two of the four items are kept; the recommended index is a position in the kept
        // list, not in the JSON array, so indexing the products with it must give b.
        assertEquals(2, offer.getProducts().size());
        assertEquals("b", offer.getProducts().get(offer.getRecommendedIndex()).id);
    }
}
