/*
 * Enum of permission groups, each pairing a string resource for its display name with the manifest
 * permissions it covers. of() maps a single permission back to its group.
 */
package model;

import android.Manifest;

import com.welvelix.common.permissionguide.R;

/**
 * A group of runtime permissions that the app requests, shown to the user by its name. An enum,
 * so a list of groups travels in an intent as a Serializable.
 */
public enum PermissionGroup {
    STORAGE(R.string.permission_group_storage, Manifest.permission.READ_EXTERNAL_STORAGE);

    private final int nameResId;
    private final String[] permissions;

    PermissionGroup(int nameResId, String... permissions) {
        this.nameResId = nameResId;
        this.permissions = permissions;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The group holding the permission, or null for a permission no group holds.
     */
    public static PermissionGroup of(String permission) {
        // Scans every group's permissions in declaration order and returns the first match. For
        // example, of(READ_EXTERNAL_STORAGE) gives STORAGE, while a null or unknown permission
        // never matches equals and falls through to null.
        for (PermissionGroup group : values()) {
            for (String p : group.permissions) {
                if (p.equals(permission)) {
                    return group;
                }
            }
        }
        return null;
    }
}
