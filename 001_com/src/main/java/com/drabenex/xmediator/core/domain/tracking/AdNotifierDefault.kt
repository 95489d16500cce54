/*
 * Forwards ad lifecycle events for one loaded waterfall result to the notifier service, adding
 * timing figures. onLoad records a timestamp, onShow turns it into time-to-show and starts the
 * close timer, and notifyClose derives time-to-close from that. Impression and impression-error
 * events also attach the opportunity tracker's report when a tracker was given. The timings are
 * only non-zero when calls follow the load, show, close order.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierDefault(
    private val waterfallLoaded: WaterfallLoaded,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
    private val adOpportunityTracker: AdOpportunityTracker?
) : AdNotifier {

    private var loadTime: Long? = null
    private var closeTime: Long? = null

    /**
     * Both durations stay 0 until the lifecycle step that sets them has run.
     */
    private var timeToShow: Long = 0L
    private var timeToClose: Long = 0L

    override fun notifyClick() {
        notifierService.onClick(
            waterfallLoaded.mutableLoadResult,
            timeToShow
        )
    }

    override fun notifyClose() {
        // If onShow never ran after onLoad, closeTime is null and the close duration sent stays at
        // its previous value, initially 0.
        closeTime?.let {
            timeToClose = timeProvider.nowInMilliseconds() - it
        }
        notifierService.onClosed(
            waterfallLoaded.mutableLoadResult,
            timeToShow,
            timeToClose
        )
    }

    override fun notifyEarnedReward() {
        notifierService.onEarnedReward(
            waterfallLoaded.mutableLoadResult,
            timeToShow
        )
    }

    override fun notifyImpression() {
        notifierService.onImpression(
            waterfallLoaded.mutableLoadResult,
            timeToShow,
            adOpportunityTracker?.generateReport()
        )
    }

    override fun notifyImpressionError(showError: ShowError) {
        notifierService.onImpressionError(
            waterfallLoaded.mutableLoadResult,
            timeToShow,
            showError,
            adOpportunityTracker?.generateReport()
        )
    }

    override fun onLoad() {
        loadTime = timeProvider.nowInMilliseconds()
    }

    override fun onShow() {
        // Without an earlier onLoad this does nothing, so time-to-show stays 0 and the close timer
        // never starts. For example, a load at 1000 ms and a show at 1600 ms give a timeToShow of
        // 600.
        loadTime?.let { load ->
            timeToShow = timeProvider.nowInMilliseconds() - load
            // The close timer starts at show time, so time-to-close measures how long the ad was
            // on screen.
            closeTime = timeProvider.nowInMilliseconds()
        }
    }
}
