/*
 * Runs once per process before any screen. It stores the Application in a static field, so code
 * without a Context can reach the application context. It then starts the networking library and
 * points the content library at the app's files folder. Languages and type codes are seeded only
 * when the stored version text differs from the current versionCode.
 */
package com.dallatix.ironvalley

import android.app.Application
import android.content.Context
import com.androidnetworking.AndroidNetworking
import com.dallatix.virtuallyyours.core.AppStatus
import com.dallatix.virtuallyyours.core.support.Configurator
import com.dallatix.virtuallyyours.core.support.LanguageManager
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport
import java.util.Locale

class IronValleyApplication : Application() {

    companion object {
        /**
         * Set in onCreate. Calling applicationContext() before then throws, because a lateinit
         * property cannot be read until it is assigned.
         */
        private lateinit var instance: IronValleyApplication

        fun applicationContext(): Context = instance.applicationContext
    }

    /**
     * Sets up the content store in the app's files folder; languages and type codes are seeded
     * once per app version, so the language chosen later stays current across starts.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        AndroidNetworking.initialize(applicationContext)
        VirtuallyYoursConfigurator.init(this, Configurator.Builder().rootDirectory(filesDir).create())

        val version = packageManager.getPackageInfo(packageName, 0).versionCode
        val languageManager = LanguageManager.getInstance(applicationContext)
        // The versions are compared as text. With versionCode 12, a stored "12" skips the block,
        // while any other stored value, such as "11", reseeds.
        if (AppStatus().get(AppStatus.VERSION) != version.toString()) {
            languageManager.setLanguages(listOf(Locale.ENGLISH, Locale.ITALIAN), Locale.ENGLISH, version)
            VirtuallyYoursSupport.usingAllTypes(version)
            // The version is written last, so a start that throws during seeding leaves the old
            // value and seeds again on the next start.
            AppStatus().set(AppStatus.VERSION, version.toString())
        }
    }
}
