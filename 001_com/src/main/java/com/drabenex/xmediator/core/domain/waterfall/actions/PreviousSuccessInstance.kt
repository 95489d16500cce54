/*
 * Groups an instance's configuration, the Loadable it produced and how long it took to load, as a
 * Duration.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import kotlin.time.Duration

data class PreviousSuccessInstance(
    val configuration: WaterfallAdapterConfiguration,
    val adapter: Loadable,
    val latency: Duration
)
