/*
 * Static helpers with no shared state that turn times, regions and the default time zone into
 * values usable in topic names, plus a fixed read-only list of language codes.
 */
package app.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The day start and the values that name the user's push topics for the daily topic update.
 * Topic names may hold only [a-zA-Z0-9-_.~%].
 */
public class AppUtils {

    /**
     * Lower-case codes of the languages the app is translated into.
     */
    private static final Collection<String> SUPPORTED_LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            "en", "zh", "ja", "ko", "de", "fr", "es", "pt", "it", "ru", "ar", "tr", "in", "th", "vi"));

    /**
     * The local start (00:00:00.000) of the day that holds the given time.
     */
    public static long truncateToDay(long timeMillis) {
        // Calendar.getInstance uses the default time zone, so the day boundary is local midnight,
        // not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps letters and digits only; an empty or unknown region becomes "misc".
     */
    public static String normalizeRegion(String region) {
        // For example, "zh_Hans" becomes "zhHans", while null or "--" become "misc".
        String value = region == null ? "" : region.replaceAll("[^a-zA-Z0-9]", "");
        return value.isEmpty() ? "misc" : value;
    }

    public static Collection<String> getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }

    /**
     * The current UTC offset in hours, e.g. "timezone_8", "timezone_-5", "timezone_5.5".
     */
    public static String getTimeZoneTag() {
        // Uses the offset at the current instant, so daylight saving shifts the tag. 480 minutes
        // gives "8", -300 gives "-5", and 330 is not a whole hour so it gives "5.5".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String hours = offsetMinutes % 60 == 0 ? String.valueOf(offsetMinutes / 60)
                : String.valueOf(offsetMinutes / 60.0);
        return "timezone_" + hours;
    }
}
