/*
 * Plain mutable holder for a product's id, title and description.
 */
package app.billing;

public class ProductInfo {

    public String id;
	public String title;
	public String description;

}
