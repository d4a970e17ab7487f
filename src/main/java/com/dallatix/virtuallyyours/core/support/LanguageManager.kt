/*
 * Keeps the app's current language in sync with the stored app status and the device locale, over
 * a Language table in storage. setLanguages is the setup step: it fills that table when the stored
 * version changes, checks that the fallback language exists, then stores both the fallback code
 * and a current code taken from the device locale. The currentLanguage property reads and writes
 * that same stored current code. The class is built only through the companion SingletonHolder,
 * which is passed a Context.
 */
package com.dallatix.virtuallyyours.core.support

import android.content.Context
import android.os.Build
import com.dallatix.virtuallyyours.core.AppStatus
import com.dallatix.virtuallyyours.core.SingletonHolder
import com.dallatix.virtuallyyours.core.models.Language
import java.util.Locale

class LanguageManager private constructor(
    val context: Context
) {

    /**
     * The getter returns this field when it is set; the setter only clears it.
     */
    private var _currentLanguage: Language? = null

    companion object : SingletonHolder<LanguageManager, Context>(::LanguageManager)

    /*
     * PUBLIC
     */

    var currentLanguage: Language
        get() {
            // Looks up the stored current code on each read; the `!!` throws if no Language row
            // matches that code.
            return _currentLanguage ?: Language.QueryManager.getLanguage(
                AppStatus().get(AppStatus.CURRENT_LANGUAGE)
            )!!
        }
        set(value) {
            // Clearing the field makes the next read go to the stored code that the following line
            // writes.
            _currentLanguage = null
            AppStatus().set(AppStatus.CURRENT_LANGUAGE, value.code)
        }

    fun setLanguages(appLocales: List<Locale>, fallbackLocale: Locale, version: Int) {

        // Versions are compared as text: a stored "3" with version 3 skips the inserts, while a
        // missing or different value inserts one Language per locale.
        if (AppStatus().get(AppStatus.VERSION) != version.toString()) {
            for (locale in appLocales) {
                Language(
                    locale.language,
                    locale.getDisplayLanguage(locale)
                ).insert()
            }
        }

        // The fallback must already be in the table, from the inserts above or from an earlier
        // run.
        val fallbackLanguage = Language.QueryManager
            .getLanguage(fallbackLocale.language)
            ?: throw IllegalStateException("Fallback language is not part of appLocales!")

        // This overwrites any stored current language on each call, and uses the fallback when the
        // device language has no row.
        val currentLanguage = getLanguageFromLocale() ?: fallbackLanguage

        AppStatus().set(AppStatus.FALLBACK_LANGUAGE, fallbackLanguage.code)
        AppStatus().set(AppStatus.CURRENT_LANGUAGE, currentLanguage.code)
    }

    /*
     * PRIVATE
     */

    private fun getLanguageFromLocale(): Language? {

        val locale: Locale
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.resources.configuration.locales[0]
        } else {
            locale = context.resources.configuration.locale
        }

        return Language.QueryManager.getLanguage(locale.language)
    }
}
