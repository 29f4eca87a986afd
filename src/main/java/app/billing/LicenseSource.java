/*
 * Names three license origins, each with a fixed code. Because the codes are stored with licenses,
 * they must not be renumbered or reused, and a new constant needs its own case in fromCode.
 */
package app.billing;

/**
 * Where a license came from. Each source has a fixed integer code, kept with the stored license;
 * fromCode turns a code back into its source.
 */
public enum LicenseSource {

    PLAY_PRO_KEY(1),
    THINK_STORE(2),
    PLAY_PRO_IAB(3);

    private final int code;

    LicenseSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * This is the inverse of getCode. Any other code throws.
     */
    public static LicenseSource fromCode(int code) {
        // Codes are matched by literal value, not ordinal, so reordering the constants changes
        // nothing. For example, 2 gives THINK_STORE, while 0 or 4 throws.
        switch (code) {
            case 1:
                return PLAY_PRO_KEY;
            case 2:
                return THINK_STORE;
            case 3:
                return PLAY_PRO_IAB;
        }
        throw new IllegalArgumentException("Unexpected LicenseSource value, value: " + code);
    }
}
