/*
 * Before any load, Load starts loading, Destroy ends the banner, and every other action is
 * rejected.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object EmptyState : BannerState {
    override fun transition(action: BannerAction): BannerState? =
        when (action) {
            BannerAction.Load -> LoadingState
            BannerAction.Destroy -> DestroyedState
            else -> null
        }
}
