/*
 * Success carries the loaded Loadable and its creative id, and Failure carries the
 * AdapterLoadError; both share config and latency, so callers can handle either one the same way.
 * The two extension functions turn them into InternalInstanceResult for reports, converting the
 * latency from a Long of milliseconds into a kotlin.time Duration and the load error into an
 * InstanceError.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * How the load of one waterfall instance ended. latency is in milliseconds.
 */
internal sealed class AdapterLoadResult {
    abstract val config: WaterfallAdapterConfiguration
    abstract val latency: Long

    data class Success(
        override val config: WaterfallAdapterConfiguration,
        val adapter: Loadable,
        override val latency: Long,
        val creativeId: String?,
    ) : AdapterLoadResult()

    data class Failure(
        override val config: WaterfallAdapterConfiguration,
        override val latency: Long,
        val adapterLoadError: AdapterLoadError,
    ) : AdapterLoadResult()
}

/**
 * A latency of 350, for example, becomes a Duration of 350 ms; creativeId is passed through as it
 * is, null included.
 */
internal fun AdapterLoadResult.Success.toSuccessReportV2(): InternalInstanceResult.Success =
    InternalInstanceResult.Success(
        config.toInstanceInformation(),
        latency.toDuration(DurationUnit.MILLISECONDS),
        creativeId
    )

internal fun AdapterLoadResult.Failure.toFailureReportV2(): InternalInstanceResult.Failure =
    InternalInstanceResult.Failure(
        config.toInstanceInformation(),
        latency.toDuration(DurationUnit.MILLISECONDS),
        adapterLoadError.toInstanceError()
    )
