/*
 * Forwards impression, impression-error, click and reward events for one loaded waterfall to
 * NotifierService, each with the time from onLoad to onShow. The state belongs to each instance
 * and depends on call order: elapsedMillis is filled only when onShow follows onLoad.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierFFI(
    private val waterfallLoaded: WaterfallLoaded,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) : AdNotifier {

    private var loadTimeMillis: Long? = null
    /**
     * Stays 0 if onShow never runs or onLoad never ran; for example, a load at 1000 ms and a show
     * at 1600 ms give 600.
     */
    private var elapsedMillis: Long = 0

    override fun onLoad() {
        loadTimeMillis = timeProvider.nowInMilliseconds()
    }

    override fun onShow() {
        loadTimeMillis?.let { elapsedMillis = timeProvider.nowInMilliseconds() - it }
    }

    override fun notifyImpression() {
        notifierService.onImpression(waterfallLoaded.mutableLoadResult, elapsedMillis)
    }

    override fun notifyImpressionError(showError: ShowError) {
        notifierService.onImpressionError(waterfallLoaded.mutableLoadResult, elapsedMillis, showError)
    }

    override fun notifyClick() {
        notifierService.onClick(waterfallLoaded.mutableLoadResult, elapsedMillis)
    }

    override fun notifyEarnedReward() {
        notifierService.onEarnedReward(waterfallLoaded.mutableLoadResult, elapsedMillis)
    }
}
