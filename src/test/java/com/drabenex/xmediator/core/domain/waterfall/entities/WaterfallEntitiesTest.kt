/*
 * Checks the waterfall's internal result entities: turning an InternalLoadResult into its public
 * form, picking the first successful instance, keeping the handed-out ad once a WaterfallLoaded is
 * consumed, and reading an instance's impression timeout from its params. The config and
 * loadResult helpers fix every field except the ones under test, so each test only varies the
 * instances or params. FakeLoadable does nothing and is only compared by identity.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallConsumedListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import kotlin.time.Duration.Companion.milliseconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class WaterfallEntitiesTest {

    /**
     * Name and classname are derived from id, so id "a" gives "network-a" and
     * "com.example.Networka", which the expected InstanceInformation values below rely on; ecpm is
     * always 1.5.
     */
    private fun config(id: String, params: Map<String, Any> = emptyMap()) = WaterfallAdapterConfiguration(
        id = id,
        name = "network-$id",
        classname = "com.example.Network$id",
        ecpm = 1.5f,
        params = params,
        notifyParams = mapOf("instance" to id),
    )

    /**
     * The vararg order becomes the instances list order, which the ordering assertions depend on;
     * an empty call gives a result with no instances.
     */
    private fun loadResult(vararg instances: InternalInstanceResult) = InternalLoadResult(
        waterfallId = "wf-1",
        instances = instances.toList(),
        lifecycleId = "lc-1",
        extras = mapOf("waterfall_type" to "BASIC"),
        statsData = emptyMap(),
        customProperties = CustomProperties(),
        adExtras = null,
        adConfiguration = AdConfiguration(AutorefreshTime.Never),
    )

    /**
     * Has no behaviour, so the WaterfallLoaded test can check only which object is held, using
     * assertSame.
     */
    private class FakeLoadable : Loadable {
        override var loadListener: LoadableListener? = null
        override fun load() {}
        override fun destroy() {}
    }

    @Test
    fun toPublicKeepsEveryInstanceWithItsOutcomeInOrder() {
        // One instance of each outcome in the order failure, success, unused, so a reordering or a
        // dropped kind would show.
        val result = loadResult(
            InternalInstanceResult.Failure(config("a").toInstanceInformation(), 40.milliseconds, InstanceError.Timeout),
            InternalInstanceResult.Success(config("b").toInstanceInformation(), 25.milliseconds, "creative-7"),
            InternalInstanceResult.Unused(config("c").toInstanceInformation()),
        ).toPublic()

        assertEquals("wf-1", result.waterfallId)
        assertEquals("lc-1", result.lifecycleId)
        assertEquals(mapOf("waterfall_type" to "BASIC"), result.extras)
        // Each configuration becomes InstanceInformation of id, name, classname and ecpm, with
        // latency, error and creative carried over unchanged and the input order kept.
        assertEquals(
            listOf(
                InstanceResult.Failure(InstanceInformation("a", "network-a", "com.example.Networka", 1.5f), 40.milliseconds, InstanceError.Timeout),
                InstanceResult.Success(InstanceInformation("b", "network-b", "com.example.Networkb", 1.5f), 25.milliseconds, "creative-7"),
                InstanceResult.Unused(InstanceInformation("c", "network-c", "com.example.Networkc", 1.5f)),
            ),
            result.instances
        )
    }

    @Test
    fun successResultOrNullTakesTheFirstSuccessInOrder() {
        val first = InternalInstanceResult.Success(config("b").toInstanceInformation(), 25.milliseconds, null)
        // This success is faster (5 ms against 25 ms), so picking it would mean the choice went by
        // latency and not by position.
        val later = InternalInstanceResult.Success(config("c").toInstanceInformation(), 5.milliseconds, null)
        val failure = InternalInstanceResult.Failure(config("a").toInstanceInformation(), 40.milliseconds, InstanceError.Timeout)

        // The failure comes first and is skipped; the same Success object that comes first among
        // the successes is returned, not a copy.
        assertSame(first, loadResult(failure, first, later).successResultOrNull())
        // With only a failure and an unused instance there is no success, so the result is null.
        assertNull(loadResult(failure, InternalInstanceResult.Unused(config("d").toInstanceInformation())).successResultOrNull())
    }

    @Test
    fun aConsumedWaterfallKeepsTheAdItHandedOut() {
        // Counts how many times the consumed listener fires.
        var consumed = 0
        val fast = FakeLoadable()
        val basic = FakeLoadable()
        val loaded = WaterfallLoaded(fast, loadResult(), object : WaterfallConsumedListener {
            override fun consumed() {
                consumed++
            }
        })

        // Before consumption, update replaces the held loadable, so consume hands out basic rather
        // than fast.
        loaded.update(basic, loadResult())
        assertSame(basic, loaded.consume())

        // After consumption, a further update must not swap the ad: mutableLoadable is still
        // basic.
        loaded.update(FakeLoadable(), loadResult())
        assertSame(basic, loaded.mutableLoadable)
        // Exactly one consumed callback over the consume and the later update.
        assertEquals(1, consumed)
    }

    @Test
    fun impressionTimeoutIsAWholeNumberOfMillisecondsOr50() {
        // The param may be a numeric string or an Int; both give 120.
        assertEquals(120L, config("a", mapOf("impression_timeout" to "120")).getImpressionTimeout())
        assertEquals(120L, config("a", mapOf("impression_timeout" to 120)).getImpressionTimeout())
        // "1.5" is not a whole number of milliseconds, so the default 50 is used.
        assertEquals(50L, config("a", mapOf("impression_timeout" to "1.5")).getImpressionTimeout())
        assertEquals(50L, config("a").getImpressionTimeout())
        // The extension also accepts a null configuration and then gives the default 50.
        assertEquals(50L, null.getImpressionTimeout())
    }
}
