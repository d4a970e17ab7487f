package com.dallatix.ironvalley.support

import android.content.Context
import android.os.Bundle
import com.dallatix.utilities.LocaleHelper
import com.dallatix.virtuallyyours.core.support.LanguageManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base activity for all Iron Valley Activities
 */
open class IronValleyActivity : PermissionActivity() {
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Do nothing for now
    }

    /**
     * Locale is applied first and ViewPump wraps it, so views inflated by this activity use the
     * chosen language's resources.
     */
    override fun attachBaseContext(newBase: Context) {
        val localeContext = LocaleHelper.wrap(newBase, LanguageManager.getInstance().currentLanguage.code)
        super.attachBaseContext(ViewPumpContextWrapper.wrap(localeContext))
    }

    /**
     * Catch back button click and suppress it
     */
    override fun onBackPressed() {
        // Do nothing by default
    }

    companion object {
        private val TAG = IronValleyActivity::class.java.simpleName
    }
}
