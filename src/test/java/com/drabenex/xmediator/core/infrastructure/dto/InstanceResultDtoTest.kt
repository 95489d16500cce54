/*
 * Checks what the backend receives for instance results and that every AdapterLoadError has a
 * trackable name. The first test turns adapter load results into V2 reports, adds an unused
 * instance, and compares the DTO fields; the second runs a table of errors through toInstanceError
 * and trackableError.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toFailureReportV2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toSuccessReportV2
import org.junit.Assert.assertEquals
import org.junit.Test

class InstanceResultDtoTest {

    /**
     * Positional arguments are id, name, classname, ecpm, params and notifyParams; notifyParams
     * {"k": id} lets each DTO be matched to its instance.
     */
    private fun config(id: String) =
        WaterfallAdapterConfiguration(id, "network-$id", "com.example.Network", 2.5f, emptyMap(), mapOf("k" to id))

    /**
     * A no-op adapter, needed only because a successful load result carries one.
     */
    private val adapter = object : Loadable {
        override var loadListener: LoadableListener? = null
        override fun load() {}
        override fun destroy() {}
    }

    @Test
    fun attemptedInstancesReachTheBackendWithTheirTrackableError() {
        // Latencies are given as Int (120 and 30) and come out of the DTO as Long.
        val results = listOf(
            AdapterLoadResult.Failure(config("a"), 120, AdapterLoadError.RequestFailed(7, "NO_FILL", "no ad")).toFailureReportV2(),
            AdapterLoadResult.Success(config("b"), adapter, 30, "creative").toSuccessReportV2(),
            InternalInstanceResult.Unused(config("c").toInstanceInformation()),
        )

        // Only two DTOs are expected: the unused instance is dropped by toDto. partner is the
        // configuration's name, and the failure's error joins adapter code and error name with an
        // underscore ("7_NO_FILL"), while the success's error is null.
        assertEquals(
            listOf(
                listOf("a", "network-a", 2.5f, 120L, "7_NO_FILL", mapOf("k" to "a")),
                listOf("b", "network-b", 2.5f, 30L, null, mapOf("k" to "b")),
            ),
            results.toDto().map { listOf(it.id, it.partner, it.ecpm, it.latency, it.error, it.notifyParams) }
        )
    }

    @Test
    fun everyAdapterLoadErrorHasItsTrackableName() {
        // For RequestFailed, the code and name are joined when both are set, either one alone is
        // used as is, and with neither the name is "network"; every other error has a fixed name.
        val expected = mapOf(
            AdapterLoadError.RequestFailed(adapterCode = 3) to "3",
            AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED") to "ALREADY_LOADED",
            AdapterLoadError.RequestFailed(reason = "sdk text only") to "network",
            AdapterLoadError.Timeout to "timeout",
            AdapterLoadError.InitTimeout to "init_timeout",
            AdapterLoadError.Initialization to "init",
            AdapterLoadError.InvalidConfiguration to "config",
            AdapterLoadError.InvalidClassname to "classname",
            AdapterLoadError.ReInitialization to "reinit",
            AdapterLoadError.UnsupportedType to "unsupported",
            AdapterLoadError.Skipped("previous_instance_loaded") to "skipped",
            AdapterLoadError.Unexpected to "unexpected",
        )

        // The error's toString is the assertion message, so a failure names the error whose
        // mapping is wrong.
        expected.forEach { (error, name) -> assertEquals(error.toString(), name, error.toInstanceError().trackableError()) }
    }
}
