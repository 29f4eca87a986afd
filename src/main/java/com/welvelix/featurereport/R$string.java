/*
 * Holds a generated resource id for the app name string.
 */
package com.welvelix.featurereport;

public final class R$string {
    public static final int app_name = 2131886179;

    private R$string() {
    }
}
