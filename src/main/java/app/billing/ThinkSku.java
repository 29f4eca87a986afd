/*
 * Pairs a store SKU id and kind with its Play billing details and billing settings. The kind, id
 * and Play info are fixed at construction. The period, free-trial flag, trial days and discount
 * are filled in later through setters, so until then they stay null, false, 0 and 0. Price lookups
 * go through the nested PlaySkuInfo, which bundles a PriceInfo (currency code and amount) with the
 * billing library's SkuDetails.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A sku with its google play details ({@link SkuDetails}) and billing info.
 */
public class ThinkSku {

    public enum SkuType {

        ProSubs,
        ProInApp
    }


    private final SkuType skuType;

    private final PlaySkuInfo playSkuInfo;

    /**
     * Null until setBillingPeriod is called.
     */
    private BillingPeriod billingPeriod;

    private boolean supportFreeTrial = false;

    private int freeTrialDays = 0;

    private final String skuItemId;

    public double discountPercent = 0;

    public ThinkSku(SkuType type, String skuItemId, PlaySkuInfo skuInfo) {
        this.skuType = type;
        this.skuItemId = skuItemId;
        this.playSkuInfo = skuInfo;
    }

    public BillingPeriod getBillingPeriod() {
        return billingPeriod;
    }


    public double getDiscountPercent() {
        return discountPercent;
    }

    public int getFreeTrialDays() {
        return freeTrialDays;
    }


    public PlaySkuInfo getPlaySkuInfo() {
        return playSkuInfo;
    }

    public PriceInfo getPriceInfo(){
        // Returns null when no Play info was given, instead of throwing.
        return (playSkuInfo != null ? playSkuInfo.priceInfo : null);
    }

    public String getSkuItemId() {
        return skuItemId;
    }

    public SkuType getSkuType() {
        return skuType;
    }

    public boolean hasDiscount() {
        // Uses a small threshold instead of > 0, so 0.005 gives false while 0.01 (1% off) gives
        // true.
        return discountPercent > 0.009;
    }

    public boolean isSupportFreeTrial() {
        return supportFreeTrial;
    }

    public void setBillingPeriod(BillingPeriod period) {
        this.billingPeriod = period;
    }

    public void setDiscountPercent(double discount) {
        this.discountPercent = discount;
    }

    public void setFreeTrialDays(int trialDays) {
        this.freeTrialDays = trialDays;
    }

    public void setSupportFreeTrial(boolean supportFreeTrial) {
        this.supportFreeTrial = supportFreeTrial;
    }

    @Override
    public String toString() {
        // The labels carry m-prefixed names that differ from the field names.
        return "ThinkSku{" +
                "mSkuType=" + skuType +
                ", mPlaySkuDetails=" + playSkuInfo +
                ", mBillingPeriod=" + billingPeriod +
                ", mSupportFreeTrial=" + supportFreeTrial +
                ", mFreeTrialDays=" + freeTrialDays +
                ", mSkuItemId='" + skuItemId + '\'' +
                ", mDiscountPercent=" + discountPercent +
                '}';
    }

    /**
     * Information of google play sku.
     */
    public static class PlaySkuInfo {

        private final PriceInfo priceInfo;

        private final SkuDetails skuDetails;

        public PlaySkuInfo(PriceInfo priceInfo, SkuDetails skuDetails) {
            this.priceInfo = priceInfo;
            this.skuDetails = skuDetails;
        }

        public PriceInfo getPriceInfo() {
            return priceInfo;
        }

        public SkuDetails getSkuDetails() {
            return skuDetails;
        }

        @Override
        public String toString() {
            return "PlaySkuDetailInfo{" +
                    "priceInfo=" + priceInfo +
                    ", skuDetails=" + skuDetails +
                    '}';
        }
    }

    /**
     * Public fields with no checks. ThinkSku.getPriceInfo reaches this through PlaySkuInfo.
     */
    public static class PriceInfo {

        /**
         * The currency code.
         */
        public String currencyCode;

        /**
         * The price.
         */
        public double price;

    }
}
