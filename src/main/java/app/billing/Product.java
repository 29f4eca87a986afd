package app.billing;

/**
 * Base for billable products. Each subclass reports a fixed ProductType.
 */
public abstract class Product {

	public String id;
	/**
	 * The discount as a ratio: 0.3 is 30% off.
	 */
	public double discountPercent;

	/**
	 * With this constructor the discount stays at the default of 0.0.
	 */
	public Product(String productId) {
        this.id = productId;
    }

	public Product(String productId, double discountPercent) {
	    this(productId);
	    this.discountPercent = discountPercent;
	}

	public abstract ProductType getType();

}
