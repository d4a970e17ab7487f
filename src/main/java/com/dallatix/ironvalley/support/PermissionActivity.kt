package com.dallatix.ironvalley.support

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import com.dallatix.ironvalley.R
import com.dallatix.utilities.BaseActivity
import com.google.android.material.snackbar.Snackbar

open class PermissionActivity : BaseActivity() {
    private var mPermissionRationable: String = ""
    private var mPermissionExplain: String = ""

    fun checkPermission(permissionRequest: PermissionRequest): Boolean {
        return ActivityCompat.checkSelfPermission(this, permissionRequest.permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Helper method to handle permission request
     *
     * @param permissionRequest     - Permission to request
     * @param permissionRationable  - String to display as rationale for permission request
     * @param permissionExplain     - String to display explaining permission has been rejected
     */
    fun requestPermission(permissionRequest: PermissionRequest, permissionRationable: String, permissionExplain: String) {
        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // Display a SnackBar with a button to request the missing permission.
        mPermissionRationable = permissionRationable
        // Kept because onRequestPermissionsResult gets no text and shows this explanation when the
        // permission is denied.
        mPermissionExplain = permissionExplain

        // True when the user has denied once but can still be asked; the request then waits until
        // OK is tapped on the snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionRequest.permission)) {
            showSnackbar(permissionRationable, R.string.ok, View.OnClickListener {
                // Request the permission.
                ActivityCompat.requestPermissions(this, arrayOf(permissionRequest.permission),
                        permissionRequest.ordinal)
            })

        } else {
            Log.i(TAG, "Requesting permission")
            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, arrayOf(permissionRequest.permission),
                    permissionRequest.ordinal)
        }
    }

    fun requestPermission(permissionRequest: PermissionRequest, @StringRes permissionRationable: Int) {
        val rationable = getString(permissionRationable)
        // Rationale and explanation both come from the same string resource.
        val explain = getString(permissionRationable)

        requestPermission(permissionRequest, rationable, explain)
    }

    /**
     * Request interface to respond to permission request results
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.i(TAG, "onRequestPermissionResult")

        // An empty result means the request was interrupted; no callback runs.
        if (grantResults.isEmpty()) {
            Log.i(TAG, "User interaction was cancelled.")

        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted.
            Log.i(TAG, "Permission granted.")
            // Only the first result is checked, since every request here asks for a single
            // permission.
            onPermissionGranted(PermissionRequest.values()[requestCode])

        } else {
            // Permission denied: notify the user via a SnackBar that offers to open the
            // app settings screen, since the permission may have been rejected without
            // asking the user (device policy or "Never ask again").
            showSnackbar(mPermissionExplain, R.string.permission_gotosettings, View.OnClickListener {
                // Build intent that displays the App settings screen.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Opens this app's details page; the package name is fixed here rather than read
                // from the context.
                val uri = Uri.fromParts("package", "com.dallatix.ironvalley", null)
                intent.data = uri
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            })
            onPermissionDenied(PermissionRequest.values()[requestCode])
        }
    }

    /**
     * Helper to show Snackbar
     */
    private fun showSnackbar(mainTextString: String, actionStringId: Int, listener: View.OnClickListener) {
        // Anchored to the window content view, so it works whatever layout the subclass sets.
        Snackbar.make(findViewById(android.R.id.content), mainTextString, Snackbar.LENGTH_LONG)
                .setAction(getString(actionStringId), listener).show()
    }

    /**
     * Override for handling permission rejected
     */
    open fun onPermissionDenied(permissionRequest: PermissionRequest) {
    }

    /**
     * Override for handling permission granted
     */
    open fun onPermissionGranted(permissionRequest: PermissionRequest) {
    }

    /**
     * The ordinal is the request code and is mapped back with values()[requestCode], so reordering
     * entries changes which permission a result reports, and a code outside this range throws.
     */
    enum class PermissionRequest(val permission: String) {
        CAMERA(Manifest.permission.CAMERA),
        POSITION(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    companion object {
        val TAG = PermissionActivity::class.java.simpleName
    }
}
