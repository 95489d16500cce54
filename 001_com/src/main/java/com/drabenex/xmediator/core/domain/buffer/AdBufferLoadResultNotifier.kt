package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * The notifier of a buffered load: the waterfall's results are held until the buffer has taken the
 * load in (notifyIfNeeded), then passed on to the placement's notifier; later results go straight
 * through. The tracker of the caller an ad is handed to is kept with it.
 */
internal class AdBufferLoadResultNotifier(private val notifier: LoadResultNotifier?) : LoadResultNotifier {
    private val pending = mutableListOf<InternalLoadResult>()
    private var released = false

    var adOpportunityTracker: AdOpportunityTracker? = null
        private set

    override fun onLoadResult(result: InternalLoadResult) {
        synchronized(this) {
            if (!released) {
                pending += result
                return
            }
        }
        notifier?.onLoadResult(result)
    }

    fun addAdOpportunityTracker(adOpportunityTracker: AdOpportunityTracker) {
        this.adOpportunityTracker = adOpportunityTracker
    }

    fun notifyIfNeeded() {
        val results = synchronized(this) {
            released = true
            pending.toList().also { pending.clear() }
        }
        results.forEach { notifier?.onLoadResult(it) }
    }
}
