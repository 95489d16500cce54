/*
 * Copies a domain Device field by field into the device block shared by the init, waterfall and
 * notification bodies.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

/**
 * The device block of a request body.
 */
internal class DeviceDto(
    @SerializedName("ifa") val ifa: String,
    @SerializedName("xifa") val xifa: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("properties") val properties: Map<String, Any?>,
) {
    companion object {
        fun from(device: Device) = DeviceDto(device.ifa, device.xifa, device.deviceId, device.properties)
    }
}
