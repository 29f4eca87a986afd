package app.billing;

/**
 * The kind of purchase: a one-off item or a recurring subscription.
 */
public enum ProductType {

	//inapp one-off purchase
	INAPP,

	//subscriptions
	SUBS

}
