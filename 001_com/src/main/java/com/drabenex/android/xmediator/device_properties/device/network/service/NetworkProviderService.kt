/*
 * Keeps a live snapshot of the default network on API 24 and later through system callbacks rather
 * than polling. initialize registers the callback. Each capability change rebuilds the cached map
 * from the classifier plus link bandwidth, and losing the network resets it. getInfoMap returns
 * the latest map and ignores the requested level.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.android.xmediator.device_properties.domain.mapOf
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.N)
@Suppress("DEPRECATION")
class NetworkProviderService : PropertyProvider {

    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Used until the first callback fires, so reads before any network event report unavailable.
     */
    private var connectionInfo: Map<String, Any> = mapOf(
        Key.CONNECTION_TYPE.key() to NetworkType.UNAVAILABLE.name.lowercase(Locale.US)
    )
    private val infoUpdater = { newValue: Map<String, Any> -> connectionInfo = newValue }
    /**
     * Lazy, so the same instance goes to both register and unregister; unregistering a different
     * object would leave the registered one active.
     */
    private val callback by lazy { ConnectivityCallback(infoUpdater) }

    override fun getInfoMap(infoLevel: InfoLevel) = connectionInfo

    override fun initialize(application: Application) {
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager

        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun close() {
        // Swallows failures such as close before initialize, when the lateinit manager is still
        // unset and reading it throws.
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
        }
    }

    inner class ConnectivityCallback(private val map: (Map<String, Any>) -> Unit) :
        ConnectivityManager.NetworkCallback() {

        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            val capabilitiesData = mapOf(
                Key.DOWNSTREAM.key() to capabilities.linkDownstreamBandwidthKbps,
                Key.UPSTREAM.key() to capabilities.linkUpstreamBandwidthKbps
            )
            // Keeps the classifier's keys and adds both bandwidth values in kbps, for example
            // downstream 10000 and upstream 2000.
            map(ConnectivityClassifier.getType(connectivityManager.activeNetworkInfo) + capabilitiesData)
        }

        /**
         * Replaces the whole map, so the bandwidth entries from the last capability change are
         * dropped too.
         */
        override fun onLost(network: Network) {
            map(
                NetworkType.UNAVAILABLE.mapOf()
            )
        }
    }
}
