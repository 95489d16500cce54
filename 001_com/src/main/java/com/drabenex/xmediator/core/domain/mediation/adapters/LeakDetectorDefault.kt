/*
 * No-op LeakDetector: watch ignores its arguments and tracks nothing.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

internal object LeakDetectorDefault : LeakDetector {
    override fun watch(watchedObject: Any, description: String) {}
}
