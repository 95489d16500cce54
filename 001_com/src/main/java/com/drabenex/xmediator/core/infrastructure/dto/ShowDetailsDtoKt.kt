/*
 * Turns ShowDetails into ShowDetailsDto by mapping each ShowError case to a fixed snake_case
 * string, or to null when there is no error.
 */
@file:JvmName("ShowDetailsDtoKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails

internal fun ShowDetails.toDto() = ShowDetailsDto(
    timeToShow = timeToShow,
    error = showError?.toShowErrorString()
)

internal fun ShowError.toShowErrorString(): String = when (this) {
    ShowError.NotRequested -> "not_requested"
    ShowError.Loading -> "loading"
    is ShowError.ShowFailed -> "show_failed_${adapterCodeAndName(adapterCode, errorName)}"
    ShowError.AlreadyUsed -> "already_used"
    ShowError.NoLongerAvailable -> "no_longer_available"
}

/**
 * Joins whichever parts exist. Code 7 with name X gives "7_X", which becomes show_failed_7_X. If
 * both are null, the text is the literal word "null".
 */
private fun adapterCodeAndName(adapterCode: Int?, errorName: String?) = when {
    adapterCode != null && errorName != null -> "${adapterCode}_$errorName"
    adapterCode != null -> "$adapterCode"
    errorName != null -> "$errorName"
    else -> "null"
}
