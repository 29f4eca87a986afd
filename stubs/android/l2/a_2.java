package l2;

/**
 * Stand-in for Google Play Billing's AcknowledgePurchaseParams (R8 name l2.a_2): the purchase token to acknowledge.
 */
public class a_2 {
    private final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** newBuilder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        /** setPurchaseToken. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build: the token is required. */
        public a_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new a_2(purchaseToken);
        }
    }
}
