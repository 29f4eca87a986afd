/*
 * Holds an optional app-wide locale override and either applies it to a context's resources or
 * wraps a context in one that carries it. Until setAppLocale is given a non-null locale,
 * applyLocale and wrapContext leave everything as it is and getAppLocale reports the default
 * locale. Matching against the current locale compares only language and country.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {
    private static Locale appLocale;

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        if (appLocale == null) {
            return;
        }

        if (isLocaleApplied(context)) {
            return;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(appLocale);
            configuration.setLocales(new LocaleList(appLocale));
            // The context created here is discarded, and the locale reaches the given context
            // through updateConfiguration on its resources.
            context.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, displayMetrics);
        } else {
            configuration.setLocale(appLocale);
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    public static Context wrapContext(Context context) {
        if (appLocale == null) {
            return context;
        }

        // Below N the context is returned unchanged, so there the override has to come from
        // applyLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context);
        }

        return context;
    }

    public static Locale getAppLocale() {
        return appLocale == null ? Locale.getDefault() : appLocale;
    }

    /**
     * Requires a non-null appLocale, since it reads that locale's language. On N and later, only
     * the first locale in the configured list is compared.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLocaleApplied(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language.equals(appLocale.getLanguage()) && country.equals(appLocale.getCountry());
    }

    public static void setAppLocale(Locale locale) {
        appLocale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // Sets the locale on the resources' configuration and updates the resources before
        // deriving the new context, so both the given resources and the returned context carry the
        // override.
        configuration.setLocale(appLocale);
        configuration.setLocales(new LocaleList(appLocale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context.createConfigurationContext(configuration);
    }
}
