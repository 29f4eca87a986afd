/*
 * Base for licenses with a time window and a quantity. Equality adds matching quantity, start and
 * end milliseconds to License's source and status check.
 */
package app.billing;

public abstract class TimedLicense extends License {

	public int quantity;
	public long startMillis;
	public long endMillis;

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof TimedLicense) {
			TimedLicense other = (TimedLicense)obj;
			if (other.quantity == quantity && other.startMillis == startMillis
					&& other.endMillis == endMillis) {
				return true;
			}
		}
		return false;
	}

}
