/*
 * Turns locale strings into one normal form: normalize maps null to empty, and toLocaleCode builds
 * on it, splitting at the first underscore and fixing the case of each part.
 */
package app.util2;

import java.util.Locale;

/**
 * Locale strings for form fields, storage keys and push topic names.
 */
public class LocaleCodes {

    /**
     * Null becomes "", any other value is returned as it is.
     */
    public static String normalize(String value) {
        return value == null ? "" : value;
    }

    /**
     * "lang_COUNTRY" with the language lower-cased and the country upper-cased; Chinese folds to
     * zh_TW (Taiwan, Hong Kong, Macau) or zh_CN (any other country).
     */
    public static String toLocaleCode(String locale) {
        String value = normalize(locale).trim();
        int sep = value.indexOf('_');
        String language = (sep < 0 ? value : value.substring(0, sep)).toLowerCase(Locale.US);
        String country = sep < 0 ? "" : value.substring(sep + 1).toUpperCase(Locale.US);
        // For example " zh_hk " trims to zh_hk, splits into zh and HK, and gives zh_TW, while "zh"
        // alone gives zh_CN.
        if ("zh".equals(language)) {
            boolean traditional = "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh_TW" : "zh_CN";
        }
        // A null or blank input falls through with both parts empty and gives an empty string.
        return country.isEmpty() ? language : language + "_" + country;
    }
}
