/*
 * A Trial license, equal only to another TrialLicense with the same window, quantity, source and
 * status.
 */
package app.billing;

public class TrialLicense extends TimedLicense {

	@Override
	public LicenseType getType() {
		LicenseType t = LicenseType.Trial;
		return t;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof TrialLicense) {
			return true;
		}
		return false;
	}

}
