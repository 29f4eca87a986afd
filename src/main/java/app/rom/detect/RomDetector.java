/*
 * Walks a fixed list of system properties and keeps the first non-empty value as the ROM version.
 * Each detect call reads the properties again and builds a new instance.
 */
package app.rom.detect;

import android.text.TextUtils;

import app.util2.DeviceUtils;

/**
 * Tells which vendor ROM the device runs from the system property each vendor sets for its
 * version, and reads that version.
 */
public class RomDetector {

    /**
     * Vendor version properties, each checked in turn: EMUI, MIUI, ColorOS, Funtouch OS, Flyme.
     */
    private static final String[] VERSION_PROPERTIES = {
            EmuiRom.VERSION_PROPERTY,
            "ro.miui.ui.version.name",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.flyme.version.id",
    };

    private final String versionName;

    private RomDetector(String versionName) {
        this.versionName = versionName;
    }

    public static RomDetector detect() {
        // Order matters: when two properties are set, the one earlier in the array supplies the
        // version.
        for (String property : VERSION_PROPERTIES) {
            String value = DeviceUtils.getSystemProperty(property);
            if (!TextUtils.isEmpty(value)) {
                return new RomDetector(value);
            }
        }
        // When no property is set the result is "" rather than null, so callers can use the value
        // without a null check.
        return new RomDetector("");
    }

    /**
     * The vendor ROM's version, or "" on a ROM none of the properties names.
     */
    public String getVersionName() {
        return versionName;
    }
}
