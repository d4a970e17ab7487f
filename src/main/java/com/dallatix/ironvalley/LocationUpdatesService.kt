/*
 * A started service that holds a GPS listener from onCreate to onDestroy. It relays each fix as a
 * broadcast, which the Unity screen's receiver registers for under ACTION_BROADCAST.
 */
package com.dallatix.ironvalley

import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder

/**
 * While it runs, asks the LocationManager for position updates and broadcasts each new Location,
 * within the app, under EXTRA_LOCATION.
 */
class LocationUpdatesService : Service(), LocationListener {

    companion object {
        const val ACTION_BROADCAST = "com.dallatix.ironvalley.LocationUpdatesService.broadcast"
        const val EXTRA_LOCATION = "com.dallatix.ironvalley.LocationUpdatesService.location"
        private const val UPDATE_INTERVAL_MS = 5000L
    }

    private lateinit var locationManager: LocationManager

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // The minimum time between updates is 5000 ms and the minimum distance is 0, so updates
        // are not held back by lack of movement. Without location permission, this call throws a
        // SecurityException.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, this)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, so the LocationManager stops delivering to a service
        // that is going away.
        locationManager.removeUpdates(this)
        super.onDestroy()
    }

    /**
     * Not bindable. The service is driven only by startService and stopService.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onLocationChanged(location: Location) {
        // Location is Parcelable, so the whole fix travels as the extra.
        sendBroadcast(Intent(ACTION_BROADCAST).setPackage(packageName).putExtra(EXTRA_LOCATION, location))
    }
}
