/*
 * Pairs each license status with an integer code. fromCode maps 1 and 2 back to OK and PENDING and
 * throws IllegalArgumentException for any other value.
 */
package app.billing;

public enum LicenseStatus {

    OK(1),
    PENDING(2);

    private int code;

    LicenseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }


    public static LicenseStatus fromCode(int code) {
        switch (code) {
            case 1:
                return OK;

            case 2:
                return PENDING;
        }
        throw new IllegalArgumentException("Unexpected LicenseStatus value, value: " + code);
    }
}
