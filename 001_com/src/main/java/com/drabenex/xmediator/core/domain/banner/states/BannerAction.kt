package com.drabenex.xmediator.core.domain.banner.states

/**
 * What happens to a banner: the app loads or destroys it, and a waterfall fills, finds no fill or
 * fails its request.
 */
enum class BannerAction {
    Load,
    Destroy,
    Fill,
    NoFill,
    RequestFailed,
}
