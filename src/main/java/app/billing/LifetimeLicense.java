/*
 * A ProLifetime license, equal only to another LifetimeLicense with the same source and status.
 */
package app.billing;

public class LifetimeLicense extends License {

	@Override
	public LicenseType getType() {
		LicenseType t = LicenseType.ProLifetime;
		return t;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof LifetimeLicense) {
			return true;
		}
		return false;
	}

}
