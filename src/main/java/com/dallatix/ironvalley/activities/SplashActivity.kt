/*
 * Shows a splash screen that waits until the position permission is granted, then after 1.5
 * seconds opens the language screen and finishes itself. checkAllPermission either requests the
 * permission or posts that move on the handler field. A grant re-runs the check, a denial closes
 * the splash, and onDestroy drops any pending move.
 */
package com.dallatix.ironvalley.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.dallatix.ironvalley.R
import com.dallatix.ironvalley.support.IronValleyActivity
import com.dallatix.ironvalley.support.PermissionActivity

class SplashActivity : IronValleyActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkAllPermission()
    }

    /**
     * Re-entered from onPermissionGranted, so after a grant the check passes and the delayed start
     * is posted; each call that passes posts one more delayed start.
     */
    fun checkAllPermission() {

        if (!checkPermission(PermissionActivity.PermissionRequest.POSITION)) {
            requestPermission(PermissionActivity.PermissionRequest.POSITION, R.string.permission_rationale_position)
        } else {
            handler.postDelayed({
                startActivity(Intent(this, LanguageActivity::class.java))
                finish()

            }, 1500)

        }


    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // A splash that is destroyed, e.g. rotated, opens nothing: its new instance waits anew.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPermissionGranted(permissionRequest: PermissionActivity.PermissionRequest) {

        checkAllPermission()

    }

    override fun onPermissionDenied(permissionRequest: PermissionActivity.PermissionRequest) {

        finish()

    }

    /**
     * Empty override without a call to super, so back presses do nothing while the splash waits.
     */
    override fun onBackPressed() {
    }
}
