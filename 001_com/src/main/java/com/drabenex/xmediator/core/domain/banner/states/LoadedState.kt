/*
 * With an ad loaded, Load starts a refresh, Destroy ends the banner, and other actions are
 * rejected.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object LoadedState : BannerState {
    override fun transition(action: BannerAction): BannerState? =
        when (action) {
            BannerAction.Load -> RefreshingState
            BannerAction.Destroy -> DestroyedState
            else -> null
        }
}
