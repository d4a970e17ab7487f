/*
 * Ties the location service to the visible lifetime of the Unity screen. onStart registers a
 * non-exported receiver for the service's broadcast and then starts the service. onStop undoes
 * both in reverse order. onGpsFound, the callback set on MyReceiver, wraps the GPS id in an
 * activator payload and sends it as JSON to a Unity object's method.
 */
package com.dallatix.ironvalley.activities

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.dallatix.ironvalley.LocationUpdatesService
import com.dallatix.ironvalley.support.MyReceiver
import com.dallatix.virtuallyyours.core.models.Gps
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.ActivatorPayload
import com.google.gson.Gson
import com.unity3d.player.UnityPlayer

/**
 * The Unity screen. While it is shown, the location service runs and each GPS area found around
 * the position is handed to Unity as an input.
 */
class UnityPlayerActivity : com.unity3d.player.UnityPlayerActivity(), MyReceiver.IGpsReceiver {

    companion object {
        /**
         * Names of the Unity GameObject and of its method that receive each input.
         * UnitySendMessage finds the target by these names.
         */
        const val UNITY_GAME_OBJECT = "VirtuallyYours"
        const val UNITY_INPUT_METHOD = "OnInputFound"
    }

    /**
     * Created with the activity and reused for every register and unregister pair in onStart and
     * onStop.
     */
    private val receiver = MyReceiver().also { it.iGpsReceiver = this }

    override fun onStart() {
        super.onStart()
        ContextCompat.registerReceiver(
            this, receiver, IntentFilter(LocationUpdatesService.ACTION_BROADCAST),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        startService(Intent(this, LocationUpdatesService::class.java))
    }

    override fun onStop() {
        stopService(Intent(this, LocationUpdatesService::class.java))
        unregisterReceiver(receiver)
        super.onStop()
    }

    override fun onGpsFound(gps: Gps) {
        val activator = ActivatorPayload().apply {
            type = Gps.TYPE
            id = gps.id
        }
        // For a GPS with id 7, this sends a JSON object with the type Gps.TYPE and id 7 to
        // OnInputFound on the VirtuallyYours object.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_INPUT_METHOD, Gson().toJson(activator))
    }
}
