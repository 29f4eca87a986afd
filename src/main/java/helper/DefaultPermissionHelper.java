/*
 * A PermissionHelper subclass that adds only a public no-argument constructor; all behaviour comes
 * from PermissionHelper.
 */
package helper;

import permission.guide.PermissionHelper;

/**
 * The overlay helper used when no device-specific helper applies: the platform's overlay window
 * type.
 */
public class DefaultPermissionHelper extends PermissionHelper {

    public DefaultPermissionHelper() {
    }
}
