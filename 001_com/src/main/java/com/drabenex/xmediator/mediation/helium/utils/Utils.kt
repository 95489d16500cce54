/*
 * Converts a ChartboostMediationError into the adapter's load or show error types, each carrying a
 * numeric adapter code.
 */
package com.drabenex.xmediator.mediation.helium.utils

import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Strips a leading "CM_" and parses the rest, so "CM_104" gives 104; a non-numeric remainder falls
 * back to the enum ordinal.
 */
private fun ChartboostMediationError.generateAdapterCode() =
    code
        .removePrefix("CM_")
        .toIntOrNull() ?: ordinal

fun ChartboostMediationError.requestFailed() = AdapterLoadError.RequestFailed(
    adapterCode = generateAdapterCode(),
    errorName = name,
    reason = cause
)

fun ChartboostMediationError.showFailed() = AdapterShowError.ShowFailed(
    adapterCode = generateAdapterCode(),
    errorName = message
)
