/*
 * Passes five classes to TagLogger.registerTag, each paired with a fixed hex-digit string. The
 * strings are used exactly as written and are never decoded here.
 */
package app.core;

import app.util2.FileUtils;
import app.util2.LocaleCodes;
import app.util2.MiscUtils;

public final class ClassNameRegistry {

    public static void register() {
        TagLogger.registerTag(ErrorReporter.class, "3307060A342404061C070826131F041C");
        TagLogger.registerTag(TaskHolder.class, "33071D013E0326080003303E141D142A17013C1202081D");
        TagLogger.registerTag(FileUtils.class, "210603010A131F0B1C");
        TagLogger.registerTag(MiscUtils.class, "37060103");
        TagLogger.registerTag(LocaleCodes.class, "341B1D0D31002313060317");
    }
}
