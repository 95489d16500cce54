/*
 * Suspending source of a Device, read again on every request build.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.tracking.Device

interface DeviceProvider {

    suspend fun get(): Device
}
