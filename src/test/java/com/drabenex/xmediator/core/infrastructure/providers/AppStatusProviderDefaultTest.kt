/*
 * Checks the app status built by AppStatusProviderDefault: foreground visibility, non-null memory
 * figures and the ready partners taken from the stats repository's networks list.
 * InitializedNetworks is a StatsRepository in which only networks matters; every other member does
 * nothing or returns zero or empty values. Process lifecycle, device properties and a resumed
 * activity are set up before the status is read.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.domain.stats.StatsImpressionDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStatusProviderDefaultTest {

    /**
     * Only networks is read here; it is passed in so each status can be built with a different
     * list.
     */
    private class InitializedNetworks(override val networks: List<String>) : StatsRepository {
        override fun incrementRequestCount(placementId: String) {}
        override fun addRequestRoundTripLatency(latency: Long) {}
        override fun addInitializedNetwork(name: String, rtt: Long) {}
        override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {}
        override val networksDetailed: Map<String, Long> = emptyMap()
        override val initNetworkLatency: Long = 0
        override val requestNetworkLatency: Long = 0
        override suspend fun getAdStats(timeStamp: String, adType: AdType): Map<String, Any> = emptyMap()
        override fun initLocalStore() {}
        override fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails) {}
    }

    @Test
    fun theAppStatusCarriesTheDevicePropertiesAndTheReadyNetworks() {
        // Setting up this content provider initialises androidx's ProcessLifecycleOwner, so the
        // process-wide lifecycle follows the activity below.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Initialised before the status is read; the memory fields below are then expected to be
        // non-null.
        DeviceProperties.initialize(RuntimeEnvironment.getApplication())
        // The activity is created, started and resumed, which puts the process in the foreground.
        Robolectric.buildActivity(Activity::class.java).setup()

        val status = AppStatusProviderDefault(InitializedNetworks(listOf("vungle"))).get()

        assertEquals("foreground", status.visibility)
        assertEquals(listOf("vungle"), status.readyPartners)
        assertNotNull(status.memoryAppUsage)
        assertNotNull(status.memoryAppFree)
        assertNotNull(status.memoryAppThreshold)
        // An empty networks list gives a null readyPartners, not an empty list.
        assertNull(AppStatusProviderDefault(InitializedNetworks(emptyList())).get().readyPartners)
    }
}
