/*
 * Checks how WaterfallResolverHelper rebuilds its instance list when an instance already recorded
 * as timed out fills later, while the next instance is loading. a first gets a Timeout failure,
 * then b becomes current at time 1000, then a's late success arrives at time 1500 while c is still
 * untried. The expected list makes a the success, marks b as skipped and leaves c unused.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Test

class WaterfallResolverHelperTest {

    /**
     * Every configuration has eCPM 1 and no params. Only its id and "net-<id>" name distinguish
     * it.
     */
    private fun config(id: String) = WaterfallAdapterConfiguration(id, "net-$id", "Net", 1f, emptyMap(), null)

    /**
     * A do-nothing Loadable that is only compared by identity with the helper's result.
     */
    private val ad = object : Loadable {
        override var loadListener: LoadableListener? = null
        override fun load() {}
        override fun destroy() {}
    }

    @Test
    fun aTimedOutInstanceThatFillsLateWinsAndTheOneLoadingIsSkipped() {
        val a = config("a")
        val b = config("b")
        val c = config("c")
        // c is the only configuration in the second list, and it ends up Unused in the result.
        val helper = WaterfallResolverHelper(
            Waterfall("w", "l", listOf(a, b, c), null, 0, 0, AutorefreshTime.Never, null),
            mutableListOf(c)
        )
        helper.addFailureResult(AdapterLoadResult.Failure(a, 1000, AdapterLoadError.Timeout))
        // b is current with start time 1000, which the skip latency below is measured from.
        helper.currentInstance.set(CurrentInstance(b, 1000))

        // The success for a arrives at time 1500, while b is still current. b is therefore
        // recorded as Skipped with 1500 - 1000 = 500 ms.
        helper.addSuccessResult(AdapterLoadResult.Success(a, ad, 1300, "creative"), 1500)
        val result = helper.toWaterfallInstancesResult()

        // The list replaces a's earlier Timeout entry with the success, keeping the waterfall
        // order a, b, c.
        assertEquals(
            listOf(
                InternalInstanceResult.Success(a.toInstanceInformation(), 1000.milliseconds, "creative"),
                InternalInstanceResult.Failure(b.toInstanceInformation(), 500.milliseconds, InstanceError.Skipped("previous_instance_loaded")),
                InternalInstanceResult.Unused(c.toInstanceInformation()),
            ),
            result.internalInstancesResult
        )
        // The helper reports a's configuration and the loadable from its late success as the
        // winner.
        assertEquals(a, result.instanceSuccessConfiguration)
        assertEquals(ad, result.loadable)
    }
}
