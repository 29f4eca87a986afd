/*
 * A PermissionHelper subclass that reports itself unsupported on every device; apart from
 * isSupported, its behaviour is all inherited from PermissionHelper.
 */
package helper;

import permission.guide.PermissionHelper;

/**
 * A device-specific overlay helper. No device needs overlay handling of its own in this app, so
 * it is never chosen and the default helper serves every device.
 */
public class ManufacturerPermissionHelper extends PermissionHelper {

    public ManufacturerPermissionHelper() {
    }

    public static boolean isSupported() {
        return false;
    }
}
