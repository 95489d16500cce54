/*
 * Assembles a fresh Device on every get. It takes the advertising id from the retriever, the xifa
 * from the XIfaProvider and the device id from a new DeviceInformation. It adds the device
 * property map only while the toggle allows it. Nothing is cached here, so each request body
 * reflects the state at the moment it is built.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.app.Application
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The device as requests describe it, read on each call: advertising id, install id, hashed
 * Android id and, unless the toggle turns them off, the hardware, software and network properties.
 */
internal class DeviceProviderDefault(
    private val application: Application,
    private val xIfaProvider: XIfaProvider,
    private val advertisingIdRetriever: AdvertisingIdRetriever = AdvertisingIdRetriever(),
) : DeviceProvider {

    override suspend fun get(): Device = Device(
        ifa = advertisingIdRetriever.retrieveAdvertisingId(application),
        xifa = xIfaProvider.provide(),
        deviceId = DeviceInformation(application).deviceId,
        properties = if (XMediatorToggles.devicePropertiesEnabled) {
            // Only the hardware, software and network providers are asked. The toggle is read on
            // each call, so switching it affects the next Device built.
            DeviceProperties.getInfoMap(listOf(HardwareProvider::class, SoftwareProvider::class, NetworkProvider::class))
        } else {
            // With the toggle off the device block still carries properties, as an empty map.
            emptyMap()
        },
    )
}
