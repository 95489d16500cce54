/*
 * One bidder's answer before the waterfall. Both outcomes share the network name, bid id, latency
 * and string extras. A success may have an ecpm, and a failure has an InstanceError.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

public sealed class PrebidResult {
    public abstract val networkName: String
    public abstract val bidID: String
    public abstract val latency: Duration
    public abstract val extras: Map<String, String>

    /**
     * ecpm is nullable: a successful bid need not carry a price.
     */
    public data class SuccessResult(
        override val networkName: String,
        override val bidID: String,
        override val latency: Duration,
        override val extras: Map<String, String>,
        val ecpm: Float?,
    ) : PrebidResult()

    public data class FailureResult(
        override val networkName: String,
        override val bidID: String,
        override val latency: Duration,
        override val extras: Map<String, String>,
        val error: InstanceError,
    ) : PrebidResult()
}

/**
 * One result a bidder asked before the waterfall, in the order they were asked.
 */
public data class PrebiddingResults(val results: List<PrebidResult>)
