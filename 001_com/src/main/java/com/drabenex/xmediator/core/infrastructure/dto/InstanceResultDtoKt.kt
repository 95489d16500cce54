/*
 * Turns internal instance results into tracking DTOs, keeping only attempted instances and
 * reducing each failure to a short error-code string.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult

/**
 * Results that are not Attempted are dropped, so the output can be shorter than the input. The
 * kept results stay in their original order.
 */
internal fun List<InternalInstanceResult>.toDto(): List<InstanceResultDto> =
    filterIsInstance<InternalInstanceResult.Attempted>()
        .map { it.toDto() }

/**
 * Latency is truncated to whole milliseconds, so 1.9 ms becomes 1. error is filled in only when
 * the attempt is also a Failure.
 */
private fun InternalInstanceResult.Attempted.toDto(): InstanceResultDto = InstanceResultDto(
    id = information.id,
    partner = information.name,
    ecpm = information.ecpm,
    latency = latency.inWholeMilliseconds,
    error = (this as? InternalInstanceResult.Failure)?.error?.trackableError(),
    notifyParams = information.notifyParams
)

internal fun InstanceError.trackableError(): String = when (this) {
    is InstanceError.LoadFailed -> when {
        // For LoadFailed, when both parts are present the code joins them, so adapterCode 3 and
        // errorName NO_FILL give 3_NO_FILL. When only one is present, that one is used; when
        // neither is present, the code falls back to network.
        adapterCode != null && errorName != null -> "${adapterCode}_$errorName"
        adapterCode != null -> "$adapterCode"
        else -> errorName
    } ?: "network"
    // Each remaining error kind maps to a fixed code, and any data carried by Skipped or
    // InvalidConfiguration is not included.
    InstanceError.InitTimeout -> "init_timeout"
    InstanceError.Timeout -> "timeout"
    InstanceError.InitializationFailed -> "init"
    is InstanceError.InvalidConfiguration -> "config"
    InstanceError.InvalidClassname -> "classname"
    InstanceError.UnsupportedType -> "unsupported"
    is InstanceError.Skipped -> "skipped"
    InstanceError.ReinitializationUnsupported -> "reinit"
    InstanceError.Unexpected -> "unexpected"
}
