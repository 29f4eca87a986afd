/*
 * Pairs each of five classes with a fixed tag string by calling TagLogger.registerTag once per
 * class. The five are two permission helpers, the permission group utility and two runtime
 * permission activities.
 */
package permission.guide;

import app.core.TagLogger;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionGuideActivity;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import helper.ManufacturerPermissionHelper;
import helper.VendorPermissionHelper;

import permission.PermissionGroupUtils;

public final class PermissionGuideRegistry {
    /**
     * Has no state of its own and takes no arguments; each call repeats the same five registerTag
     * calls in the same order.
     */
    public static void registerClasses() {

        TagLogger.registerTag(VendorPermissionHelper.class, "2A061A0D0F02040A061C17360818321B0608");

        TagLogger.registerTag(ManufacturerPermissionHelper.class, "3106190B0F02040A061C17360818321B0608");

        TagLogger.registerTag(PermissionGroupUtils.class, "351A0110360A13370A1D093614050E00012C3A0B06021D");

        TagLogger.registerTag(RuntimePermissionGuideActivity.class, "351A0110360A13370A1D093614050E0001232A0E12022E0C1036111F1316");

        TagLogger.registerTag(RuntimePermissionRequestActivity.class, "351A0110360A13370A1D093614050E0001363A1603021C1B253C131F11061B1D");
    }
}
