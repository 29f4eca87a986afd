/*
 * A timed license of type ProSubs with order, purchase-token, acknowledged and auto-renewing
 * fields. equals checks only the inherited fields and the class, not these four.
 */
package app.billing;

public class SubscriptionLicense extends TimedLicense {

	public String orderId;

	public String purchaseToken;


    public boolean acknowledged;
    public boolean autoRenewing;

	@Override
	public LicenseType getType() {
		LicenseType t = LicenseType.ProSubs;
		return t;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof SubscriptionLicense) {
			return true;
		}
		return false;
	}

}
