package com.drabenex.xmediator.core.domain.initialization

/**
 * Told when the session manager starts a new session.
 */
interface SessionChangeObserver {
    fun sessionChanged()
}
