package com.dallatix.ironvalley.support

import com.dallatix.ironvalley.IronValleyApplication
import com.dallatix.utilities.PreferenceHelper

object AppPreference {
    object Const {
        const val VIRTUALLY_CMS_UPDATE_STARTED = "VIRTUALLY_CMS_UPDATE_STARTED"
    }

    /**
     * Stored in the app's default shared preferences, so the flag survives process restarts.
     */
    fun setVirtuallyCmsUpdateStarted(started: Boolean) {
        val sharedPreferences = PreferenceHelper.defaultPrefs(IronValleyApplication.applicationContext())
        PreferenceHelper.set(sharedPreferences, Const.VIRTUALLY_CMS_UPDATE_STARTED, started)
    }

    /**
     * Reads false when the flag has never been written.
     */
    fun getVirtuallyCmsUpdateStarted(): Boolean {
        val sharedPreferences = PreferenceHelper.defaultPrefs(IronValleyApplication.applicationContext())
        return sharedPreferences.getBoolean(Const.VIRTUALLY_CMS_UPDATE_STARTED, false)
    }
}
