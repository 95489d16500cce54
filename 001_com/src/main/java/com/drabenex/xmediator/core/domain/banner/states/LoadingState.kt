/*
 * During a first load, a fill moves to LoadedState, no fill or a failed request goes back to
 * EmptyState, and Destroy ends the banner. With the toggle on a second Load is rejected; otherwise
 * it stays loading.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object LoadingState : BannerState {
    override fun transition(action: BannerAction): BannerState? =
        when (action) {
            BannerAction.Fill -> LoadedState
            BannerAction.NoFill -> EmptyState
            BannerAction.RequestFailed -> EmptyState
            BannerAction.Load -> if (XMediatorToggles.bannerRequestCancellingFixEnabled) null else LoadingState
            BannerAction.Destroy -> DestroyedState
        }
}
