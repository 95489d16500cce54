package com.drabenex.xmediator.core.domain.mediation.adapters

/**
 * Watches objects that should be garbage collected soon, such as destroyed adapters.
 */
internal interface LeakDetector {
    fun watch(watchedObject: Any, description: String)
}
