package app.core;

import qk.y_2;

public class TlsConfig {
    private static final TagLogger logger = TagLogger.forTag("OkHttpTls12");

    /**
     * Returns the same builder it was given, so callers can keep chaining on it.
     */
    public static y_2.b_2 applyTls12(y_2.b_2 builder) {
        return builder;
    }
}
