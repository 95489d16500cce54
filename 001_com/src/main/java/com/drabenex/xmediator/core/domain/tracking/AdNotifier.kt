package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Notifies the events of one loaded ad, timed from its load and show.
 */
internal interface AdNotifier {
    fun onLoad()

    fun onShow()

    fun notifyClick()

    fun notifyClose() {}

    fun notifyEarnedReward()

    fun notifyImpression()

    fun notifyImpressionError(showError: ShowError)
}
