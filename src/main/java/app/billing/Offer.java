package app.billing;

import java.util.List;

/**
 * Describes a purchasable offer: its products, a quantity, whether it renews, and the unit of the
 * period.
 */
public class Offer {

    private final List<Product> products;
    private final int quantity;
    private final boolean recurring;
    private final BillingPeriod.Unit period;

    public Offer(
            List<Product> products,
            int quantity, boolean recurring, BillingPeriod.Unit period) {
        // The list is stored as given, not copied, so getProducts returns that same list.
        this.products = products;
        this.quantity = quantity;
        this.recurring = recurring;
        this.period = period;
    }

    public List<Product> getProducts(){
	    return products;
	}

	public int getQuantity(){
	    return quantity;
	}

	public BillingPeriod.Unit getPeriod(){
	    return period;
	}

	public boolean isRecurring(){
	    return recurring;
	}
}
