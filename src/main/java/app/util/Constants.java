/*
 * Compile-time string constants, plus one helper that picks the internal app key for an API
 * version; nothing here changes at runtime.
 */
package app.util;

/**
 * Fixed values of the analytics SDK. The internal app key and tenant id fill and sign the SDK's own
 * requests (its self-log records, sdkRCRequestCost and _delete), so body and signature agree.
 */
public final class Constants {

    /**
     * Appended to the API base URL in debug mode, in place of "datareceiver/receive/v1/api".
     */
    public static final String DEBUG_REPORT_PATH = "datareceiver/receive/v1/debug";

    /** Internal app key for ApiConfig version 1. */
    public static final String INTERNAL_APP_KEY_V1 = "INTERNAL_APP_KEY_1";

    /** Internal app key for every other ApiConfig version. */
    public static final String INTERNAL_APP_KEY = "INTERNAL_APP_KEY_2";

    public static final String INTERNAL_TENANT_ID = "INTERNAL_TENANT_ID";

    /**
     * Key of the HMAC-MD5 request signatures (properties._si), shared with the receiving server.
     */
    public static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";

    /**
     * Private constructor, since the class only holds static members.
     */
    private Constants() {
    }

    public static String internalAppKey(int apiVersion) {
        // Only version 1 maps to the first key; 0, 2 or any other value get INTERNAL_APP_KEY.
        return apiVersion == 1 ? INTERNAL_APP_KEY_V1 : INTERNAL_APP_KEY;
    }
}
