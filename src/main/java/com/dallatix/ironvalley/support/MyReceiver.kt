/*
 * Turns location broadcasts into Gps matches: each intent carrying a Location is queried against
 * Gps records by latitude and longitude, and the first match, if any, goes to iGpsReceiver.
 */
package com.dallatix.ironvalley.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.dallatix.ironvalley.LocationUpdatesService
import com.dallatix.virtuallyyours.core.models.Gps

class MyReceiver() : BroadcastReceiver() {
    /**
     * This must be assigned before the first broadcast arrives, since reading it unset throws.
     */
    lateinit var iGpsReceiver: IGpsReceiver

    override fun onReceive(context: Context, intent: Intent) {
        intent.getParcelableExtra<Location>(LocationUpdatesService.EXTRA_LOCATION)?.let {
            val gpsList = Gps.QueryManager.getGpsList(it.latitude, it.longitude)
            gpsList.firstOrNull()?.let { gps ->
                iGpsReceiver.onGpsFound(gps)
            }
        }
    }

    interface IGpsReceiver {
        fun onGpsFound(gps: Gps)
    }
}
