package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen in LanguageActivity (pref "lang_key", e.g. "fr") to a screen's
 * Context.
 */
public class LocaleHelper {

    /**
     * An empty lang leaves the context unchanged (system language).
     */
    public static Context setLocale(Context context, String lang) {
        if (Common.empty(lang)) {
            return context;
        }
        Locale locale = new Locale(lang);
        // Also the process default: BaseActivity.getResources() resets its configuration to the
        // defaults, whose locale is the default locale.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
