package com.dallatix.ironvalley.support

import android.content.Context
import com.dallatix.ironvalley.IronValleyApplication
import com.dallatix.utilities.PreferenceHelper

object AppPreference {
    object Const {
        const val VIRTUALLY_CMS_UPDATE_STARTED = "updatestarted"
    }

    /**
     * Stored in the preferences file named after the package, where CmsHandler sets it while an
     * update runs, so the flag survives process restarts.
     */
    fun setVirtuallyCmsUpdateStarted(started: Boolean) {
        val sharedPreferences = prefs()
        PreferenceHelper.set(sharedPreferences, Const.VIRTUALLY_CMS_UPDATE_STARTED, started)
    }

    /**
     * Reads false when the flag has never been written.
     */
    fun getVirtuallyCmsUpdateStarted(): Boolean {
        val sharedPreferences = prefs()
        return sharedPreferences.getBoolean(Const.VIRTUALLY_CMS_UPDATE_STARTED, false)
    }

    private fun prefs() = IronValleyApplication.applicationContext().let {
        it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE)
    }
}
