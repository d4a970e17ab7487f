/*
 * Builds a Context whose resources use the given language's locale. It applies the locale to a
 * copy of the current configuration.
 */
package com.dallatix.utilities;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /** A context whose resources use the language's locale. */
    public static Context wrap(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // Copied so that setting the locale leaves the original context's configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
