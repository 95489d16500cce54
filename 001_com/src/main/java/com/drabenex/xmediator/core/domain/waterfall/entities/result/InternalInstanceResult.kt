/*
 * Models what happened to each waterfall instance (it filled, it failed, or it was never tried)
 * and maps each case to the public InstanceResult.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import kotlin.time.Duration

sealed class InternalInstanceResult {

    abstract val information: InternalInstanceInformation

    /**
     * Only attempted instances have a latency; Unused has none, so code that needs latency must
     * match Attempted first.
     */
    sealed class Attempted : InternalInstanceResult() {
        abstract val latency: Duration
    }

    data class Success(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val creativeId: String?
    ) : Attempted()

    data class Failure(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val error: InstanceError
    ) : Attempted()

    data class Unused(
        override val information: InternalInstanceInformation
    ) : InternalInstanceResult()
}

/**
 * The when is exhaustive over the sealed subclasses, so a new subclass needs a branch here;
 * notifyParams are dropped through information.toPublic().
 */
fun InternalInstanceResult.toPublic(): InstanceResult =
    when (this) {
        is InternalInstanceResult.Success -> InstanceResult.Success(
            information = information.toPublic(),
            latency = latency,
            creativeId = creativeId
        )
        is InternalInstanceResult.Failure -> InstanceResult.Failure(
            information = information.toPublic(),
            latency = latency,
            error = error
        )
        is InternalInstanceResult.Unused -> InstanceResult.Unused(
            information = information.toPublic()
        )
    }
