/*
 * Base for licenses: holds a status and a source and leaves the type to subclasses. Two licenses
 * are equal when their source and status are the same references, and subclasses add their own
 * checks.
 */
package app.billing;

/**
 * 许可证
 *
 */
public abstract class License {

	private LicenseStatus status;

	public LicenseSource source;

	public LicenseStatus getStatus() {
		return status;
	}

	public void setStatus(LicenseStatus status) {
		this.status = status;
	}

	public abstract LicenseType getType();

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj instanceof License) {
			License other = (License)obj;
			if (other.source == source && other.status == status) {
				return true;
			}
		}
		return false;
	}
}
