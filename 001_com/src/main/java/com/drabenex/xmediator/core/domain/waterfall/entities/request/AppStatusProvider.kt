package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Gives the app's state at the time of each waterfall request.
 */
interface AppStatusProvider {
    fun get(): AppStatus
}
