/*
 * Describes the outcome of one instance. Success and Failure extend Attempted and so carry a
 * latency, while Unused holds only the instance information.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

public sealed class InstanceResult {
    public abstract val information: InstanceInformation

    // Results of instances that were actually requested and carry a latency.
    public sealed class Attempted : InstanceResult() {
        public abstract val latency: Duration
    }

    public data class Success(
        override val information: InstanceInformation,
        override val latency: Duration,
        val creativeId: String?,
    ) : Attempted()

    /**
     * Unused sits directly under InstanceResult, so code that matches on Attempted never sees it.
     */
    public data class Unused(
        override val information: InstanceInformation
    ) : InstanceResult()

    public data class Failure(
        override val information: InstanceInformation,
        override val latency: Duration,
        val error: InstanceError
    ) : Attempted()
}
