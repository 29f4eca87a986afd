package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingFlowParams (R8 name g_2): the product to buy and the
 * obfuscated account and profile ids sent with the purchase.
 */
public class g_2 {
    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;

    private g_2(SkuDetails skuDetails, String accountId, String profileId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    /** newBuilder. */
    public static a_2 a() {
        return new a_2();
    }

    /** BillingFlowParams.Builder. */
    public static class a_2 {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;

        /** setSkuDetails. */
        public a_2 e(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** setObfuscatedAccountId. */
        public a_2 b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /** setObfuscatedProfileId. */
        public a_2 c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /** build: the product is required. */
        public g_2 a() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be provided.");
            }
            return new g_2(skuDetails, accountId, profileId);
        }
    }
}
