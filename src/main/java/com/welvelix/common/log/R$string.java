/*
 * Holds the integer resource ID used to look up the app-name string.
 */
package com.welvelix.common.log;

public final class R$string {

    public static final int app_name = 0x7f120063;

    private R$string() {}

}
