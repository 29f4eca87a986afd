/*
 * A one-off purchase Product that reports ProductType.INAPP and passes its id and discount to
 * Product.
 */
package app.billing;

public class InAppProduct extends Product {

    public InAppProduct(String productId, double discountPercent) {
        super(productId, discountPercent);
    }

    @Override
    public ProductType getType() {
        return ProductType.INAPP;
    }
}
