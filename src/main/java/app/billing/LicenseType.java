/*
 * Pairs each license type with an integer code from -1 to 3. getCode and fromCode convert both
 * ways, and fromCode throws IllegalArgumentException on any other code.
 */
package app.billing;

/**
 * 许可类型。
 */
public enum LicenseType {

    /**
     * 未知
     */
    Unknown(-1),

    Free(0),
    ProLifetime(1),
    ProSubs(2),

    Trial(3);

    private int code;

    LicenseType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static LicenseType fromCode(int code) {
        switch (code) {
            case -1:
                return Unknown;
            case 0:
                return Free;
            case 1:
                return ProLifetime;
            case 2:
                return ProSubs;
            case 3:
                return Trial;
        }
        throw new IllegalArgumentException("Unexpected LicenseType value, value: " + code);
    }

    /**
     * 是否为专业版。
     */
    public static boolean isPro(LicenseType type) {
        // Only the two paid types count as pro; Trial, Free, Unknown and null all return false.
        return type == ProLifetime || type == ProSubs;
    }

}
