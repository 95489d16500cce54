package com.drabenex.xmediator.core.domain.banner

/**
 * When a banner impression counts: minVisibleArea must stay on screen for time milliseconds,
 * checked every interval milliseconds; an ad obstructed for viewErrorThreshold milliseconds is an
 * impression error. With useNetworkCallback the network's own impression counts instead.
 */
data class ViewabilityConfiguration(
    val minVisibleArea: VisibleArea,
    val time: Long,
    val interval: Long,
    val viewErrorThreshold: Long,
    val useNetworkCallback: Boolean = false,
) {
    companion object {
        /**
         * Half of the ad on screen for one second.
         */
        val default = ViewabilityConfiguration(
            minVisibleArea = VisibleArea.Percentage(0.5),
            time = 1000L,
            interval = 100L,
            viewErrorThreshold = 5000L,
        )
    }
}
