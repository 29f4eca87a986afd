/*
 * A subscription Product with a billing period and free-trial settings. It reports
 * ProductType.SUBS, and the trial fields stay false and 0 until assigned directly.
 */
package app.billing;

public class SubscriptionProduct extends Product {

    public BillingPeriod period;
    public boolean hasFreeTrial = false;
    public int trialDays;

    public SubscriptionProduct(String subsId, BillingPeriod period, double discountPercent) {
        super(subsId, discountPercent);
        this.period = period;
    }

    @Override
    public ProductType getType() {
        return ProductType.SUBS;
    }
}
