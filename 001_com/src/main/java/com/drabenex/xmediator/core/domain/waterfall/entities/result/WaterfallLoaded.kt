/*
 * Holds a loaded waterfall's adapter and result, which can be replaced until the caller consumes
 * them; consuming freezes both and notifies the listener.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

class WaterfallLoaded(
    loadable: Loadable,
    loadResult: InternalLoadResult,
    private val consumedListener: WaterfallConsumedListener
) {
    var mutableLoadable: Loadable = loadable
        private set

    var mutableLoadResult: InternalLoadResult = loadResult
        private set

    private var consumed: Boolean = false

    /**
     * After consume, updates are ignored, so the stored result keeps matching the adapter that
     * consume returned.
     */
    internal fun update(adapter: Loadable, loadResult: InternalLoadResult) {
        if (consumed) return
        this.mutableLoadable = adapter
        this.mutableLoadResult = loadResult
    }

    internal fun consume(): Loadable {
        consumed = true
        consumedListener.consumed()
        return mutableLoadable
    }
}
