/*
 * Holds the time to show an ad and an optional show error.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ShowError

internal data class ShowDetails(
    val timeToShow: Long,
    val showError: ShowError? = null,
)
