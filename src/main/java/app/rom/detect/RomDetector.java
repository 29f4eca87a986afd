package app.rom.detect;

import android.text.TextUtils;

import app.util2.DeviceUtils;

/**
 * Tells the vendor ROM the device runs, from the system properties that vendor ROMs set.
 */
public class RomDetector {
    /**
     * Version properties of the common vendor ROMs, in the order they are tried.
     */
    private static final String[] VERSION_PROPERTIES = {
            "ro.miui.ui.version.name",
            "ro.build.version.emui",
            "ro.build.version.opporom",
            "ro.vivo.os.version",
            "ro.build.version.oneui"
    };

    /**
     * The first vendor version property that is set; a stock ROM gets an empty version name.
     */
    public static Rom detect() {
        for (String property : VERSION_PROPERTIES) {
            String value = DeviceUtils.getSystemProperty(property);
            if (!TextUtils.isEmpty(value)) {
                return new Rom(value);
            }
        }
        return new Rom("");
    }

    public static class Rom {
        private final String versionName;

        Rom(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
