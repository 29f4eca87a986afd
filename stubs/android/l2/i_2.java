package l2;

/**
 * Stand-in for Google Play Billing's ConsumeParams (R8 name l2.i_2): the purchase token to consume.
 */
public class i_2 {
    private final String purchaseToken;

    private i_2(String purchaseToken) {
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
        public i_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new i_2(purchaseToken);
        }
    }
}
