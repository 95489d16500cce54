package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * value is the form sent to the backend and kept in the stats; longName names the ad type in logs.
 */
enum class AdType(val value: String, val longName: String) {
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
}
