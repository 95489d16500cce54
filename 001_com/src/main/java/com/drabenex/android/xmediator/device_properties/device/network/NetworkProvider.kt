/*
 * Picks one network-status implementation by OS level and forwards every call to it, so callers
 * see one provider whatever the API level.
 */
package com.drabenex.android.xmediator.device_properties.device.network

import android.app.Application
import android.os.Build
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderService
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderServiceLegacy
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

class NetworkProvider : PropertyProvider {

    /**
     * API 24 (N) and later use the default-network callback service; older devices use the
     * connectivity broadcast receiver.
     */
    private val provider: PropertyProvider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        NetworkProviderService()
    } else {
        NetworkProviderServiceLegacy()
    }

    override fun initialize(application: Application) = provider.initialize(application)

    override fun close() = provider.close()

    override fun getInfoMap(infoLevel: InfoLevel) = provider.getInfoMap(infoLevel)
}
