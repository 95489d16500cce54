package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * An ad a network adapter loads; the outcome of load() arrives through loadListener.
 */
interface Loadable {
    var loadListener: LoadableListener?

    fun load()

    fun destroy()
}
