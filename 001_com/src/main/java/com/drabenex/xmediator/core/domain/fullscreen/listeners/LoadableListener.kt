package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * How an adapter's load ends; a network that knows the creative tells its id.
 */
interface LoadableListener {
    fun onLoaded(creativeId: String? = null)

    fun onFailedToLoad(error: AdapterLoadError)
}
