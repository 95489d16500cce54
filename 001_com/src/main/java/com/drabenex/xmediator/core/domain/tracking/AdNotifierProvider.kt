package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdNotifierProvider(
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) {

    /**
     * AdNotifier to track the lifecycle from loading until notifying impression, click and earned reward.
     * This method creates different instances each time it is called as it has its own state.
     */
    fun get(waterfallLoaded: WaterfallLoaded, adOpportunityTracker: AdOpportunityTracker? = null): AdNotifier =
        AdNotifierDefault(waterfallLoaded, notifierService, timeProvider, adOpportunityTracker)

    /**
     * Like get, returns a new instance on each call because it keeps its own load and show times.
     */
    fun getFFI(waterfallLoaded: WaterfallLoaded): AdNotifier =
        AdNotifierFFI(waterfallLoaded, notifierService, timeProvider)
}
