/*
 * Returns the OkHttp builder it receives unchanged; FreshdeskApi calls it before building its
 * client.
 */
package app.core;

import okhttp3.OkHttpClient;

public class TlsConfig {
    private static final TagLogger logger = TagLogger.forTag("OkHttpTls12");

    public static OkHttpClient.Builder applyTls12(OkHttpClient.Builder builder) {
        return builder;
    }
}
