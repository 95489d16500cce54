package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * What happens to an interstitial or rewarded ad: the app loads, shows or destroys it, the
 * waterfall fills, finds no fill or fails its request, and the shown ad is dismissed or fails.
 */
internal enum class FullscreenAction {
    Load,
    Show,
    Destroy,
    Fill,
    NoFill,
    RequestFailed,
    Dismissed,
    FailedToShow,
}
