package app.billing;

import java.util.List;

/**
 * Describes a purchasable offer: its products, the index of the recommended one, whether unit
 * prices are shown, and the unit of the unit price's period.
 */
public class Offer {

    private final List<Product> products;
    private final int recommendedIndex;
    private final boolean showUnitPrice;
    private final BillingPeriod.Unit unitPricePeriod;

    public Offer(
            List<Product> products,
            int recommendedIndex, boolean showUnitPrice, BillingPeriod.Unit unitPricePeriod) {
        // The list is stored as given, not copied, so getProducts returns that same list.
        this.products = products;
        this.recommendedIndex = recommendedIndex;
        this.showUnitPrice = showUnitPrice;
        this.unitPricePeriod = unitPricePeriod;
    }

    public List<Product> getProducts(){
	    return products;
	}

	public int getRecommendedIndex(){
	    return recommendedIndex;
	}

	public BillingPeriod.Unit getUnitPricePeriod(){
	    return unitPricePeriod;
	}

	public boolean isShowUnitPrice(){
	    return showUnitPrice;
	}
}
