/*
 * A license of type Free; equality also needs the same enabled flag on top of License's source and
 * status check.
 */
package app.billing;

public class FreeLicense extends License {

	public boolean enabled;

	@Override
	public LicenseType getType() {
		LicenseType t = LicenseType.Free;
		return t;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof FreeLicense && ((FreeLicense)obj).enabled == enabled) {
			return true;
		}
		return false;
	}
}
