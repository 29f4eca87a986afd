/*
 * Checks one system property: the device counts as this ROM when the value is non-empty.
 * RomDetector reuses the same key.
 */
package app.rom.detect;

import android.text.TextUtils;

import app.util2.DeviceUtils;

/**
 * Huawei's EMUI, told by the system property that carries its version.
 */
public class EmuiRom {

    static final String VERSION_PROPERTY = "ro.build.version.emui";

    public static boolean isEmui() {
        return !TextUtils.isEmpty(DeviceUtils.getSystemProperty(VERSION_PROPERTY));
    }
}
