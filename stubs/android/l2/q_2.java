package l2;

/**
 * Stand-in for Google Play Billing's QueryPurchasesParams (R8 name l2.q_2): the product type
 * ("inapp" or "subs") whose owned purchases are asked for.
 */
public class q_2 {
    private final String productType;

    private q_2(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    /** newBuilder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        /** setProductType. */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /** build: the type is required. */
        public q_2 a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new q_2(productType);
        }
    }
}
