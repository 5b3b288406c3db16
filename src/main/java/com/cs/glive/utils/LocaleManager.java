/*
 * Stores a language tag in shared preferences and later applies it to the process. The tag is
 * split on "-" into a language and an optional country, turned into a Locale, made the default,
 * and pushed into the application context's resource configuration. saveLanguage only stores the
 * tag; nothing changes until applySavedLanguage runs.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.cs.glive.LiveApplication;

import java.util.Locale;

public class LocaleManager {

    private static void applyLocale(Locale locale) {
        if (locale == null) return;

        Locale.setDefault(locale);

        // A fresh Configuration carries only the locale into updateConfiguration.
        Configuration configuration = new Configuration();
        configuration.locale = locale;

        Context context = LiveApplication.getInstance().getApplicationContext();
        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }

    public static void applySavedLanguage() {
        String language = LiveApplication.getInstance().getSharedPreferences("sp_lang_key", Context.MODE_PRIVATE)
                .getString("sp_lang_country", null);

        if (language == null) return;

        // "zh-TW" becomes Locale("zh", "TW"). A tag with two dashes, such as "a-b-c", splits into
        // three parts and is ignored.
        if (language.contains("-")) {
            String [] locale = language.split("-");
            if (locale.length == 2) {
                applyLanguageCountry(locale[0], locale[1]);
            }
        } else {
            applyLanguage(language);
        }
    }

    private static void applyLanguage(String langCode) {
        Locale l = new Locale(langCode);
        applyLocale(l);
    }

    private static void applyLanguageCountry(String lang, String country) {
        Locale l = new Locale(lang, country);
        applyLocale(l);
    }

    public static void saveLanguage(String language) {
        // commit writes synchronously, and its boolean result is ignored.
        LiveApplication.getInstance().getSharedPreferences("sp_lang_key", Context.MODE_PRIVATE)
                .edit().putString("sp_lang_country", language).commit();
    }
}
