package com.drabenex.xmediator.core.domain.banner

/**
 * Makes the impression tracker of one banner.
 */
internal interface ImpressionTrackerFactory {
    fun create(uuid: String): ImpressionTracker
}
