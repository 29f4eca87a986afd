package app.billing;

/**
 * Base for billable products. Each subclass reports a fixed ProductType.
 */
public abstract class Product {

	public String id;
	public double price;

	/**
	 * With this constructor the price stays at the default of 0.0.
	 */
	public Product(String productId) {
        this.id = productId;
    }

	public Product(String productId, double price) {
	    this(productId);
	    this.price = price;
	}

	public abstract ProductType getType();

}
