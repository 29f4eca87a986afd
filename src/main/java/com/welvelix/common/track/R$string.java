/*
 * Holds the resource id constant for the app_name string.
 */
package com.welvelix.common.track;

public final class R$string {
    public static final int app_name = 0x7f120063;

    private R$string() {
    }
}
