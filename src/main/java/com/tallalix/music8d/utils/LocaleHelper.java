/*
 * Keeps a language code in its own SharedPreferences file and pushes it into both Locale's default
 * and a Context's Resources. onAttach reapplies the saved code, while setLocale stores a new one
 * and applies it at once.
 */
package com.tallalix.music8d.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Saves the language code the user picks and applies it to a context's resources.
 */
public class LocaleHelper {

    private static final String PREF_NAME = "locale_helper";
    private static final String KEY_LANGUAGE = "language";

    public static void onAttach(Context context) {
        updateResources(context, getLanguage(context));
    }

    /**
     * The saved code, or the device's language when none is saved.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String language) {
        // apply() writes asynchronously, but the in-memory preferences already hold the new code
        // for the next getLanguage.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        updateResources(context, language);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Changes this Context's Resources in place. Views already inflated keep the text they
        // were given; only resources looked up afterwards use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
