/*
 * Maps internal AdapterLoadError values to the InstanceError type exposed through the API, one
 * branch per error. The JvmName annotation fixes the Java-facing class name of these top-level
 * functions.
 */
@file:JvmName("AdapterLoadErrorKt")

package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

internal fun AdapterLoadError.toInstanceError(): InstanceError = when (this) {
    is AdapterLoadError.Skipped -> InstanceError.Skipped(reason = reason)
    AdapterLoadError.Initialization -> InstanceError.InitializationFailed
    AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
    AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
    AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
    AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
    AdapterLoadError.Timeout -> InstanceError.Timeout
    AdapterLoadError.Unexpected -> InstanceError.Unexpected
    AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
    is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(adapterCode, errorName, reason = reason)
}
