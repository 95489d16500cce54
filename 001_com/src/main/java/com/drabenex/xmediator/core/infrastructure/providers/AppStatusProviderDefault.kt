/*
 * Builds a fresh AppStatus on each get from the stats repository's networks and device properties
 * from the memory, lifecycle and custom providers. Each field is looked up by Key with a fallback:
 * visibility falls back to an empty string, and the memory, ANR and crash fields fall back to
 * null.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider

internal class AppStatusProviderDefault(private val statsRepository: StatsRepository) : AppStatusProvider {
    override fun get(): AppStatus {
        val networks = statsRepository.networks
        val info = DeviceProperties.getInfoMap(
            listOf(
                MemoryProvider::class,
                LifecycleProvider::class,
                CustomProvider::class
            )
        )
        return AppStatus(
            visibility = info.retrieve(
                Key.LIFECYCLE_APP_VISIBILITY,
                ""
            ),
            readyPartners = networks.takeIf { it.isNotEmpty() },
            memoryAppUsage = info.retrieve(
                Key.MEMORY_APP_USAGE,
                null
            ),
            memoryAppFree = info.retrieve(
                Key.MEMORY_APP_FREE_PERCENTAGE,
                null
            ),
            memoryAppThreshold = info.retrieve(
                Key.MEMORY_APP_MAX,
                null
            ),
            anrTotal = info.retrieve(Key.TOTAL_ANR, null),
            crashTotal = info.retrieve(Key.TOTAL_CRASH, null)
        )
    }
}
