/*
 * Tracks connection type before API 24 through the deprecated CONNECTIVITY_ACTION broadcast. On
 * each broadcast the receiver reclassifies the active network and writes the result to a companion
 * field. getInfoMap returns that field regardless of level. initialize must run before close so
 * that there is a registered receiver to remove.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.mapOf

@Suppress("DEPRECATION")
class NetworkProviderServiceLegacy : PropertyProvider {

    private val receiver = NetworkReceiver()
    private lateinit var application: Application

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, String> {
        return legacyConnectionType
    }

    override fun initialize(application: Application) {
        this.application = application
        application.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun close() {
        try {
            // Throws if initialize never ran, since the lateinit application is unset; the catch
            // ignores that failure.
            application.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Nested rather than inner, so it cannot reach the provider instance and writes the shared
     * companion field instead.
     */
    class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            // If the cast fails, the previous value stays in place.
            connectivityManager?.let {
                legacyConnectionType = ConnectivityClassifier.getType(it.activeNetworkInfo)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, so all providers see the last broadcast received by any of
         * them.
         */
        var legacyConnectionType: Map<String, String> =
            NetworkType.UNAVAILABLE.mapOf()
    }
}
