/*
 * During a refresh, fill, no fill and a failed request all return to LoadedState, and Destroy ends
 * the banner. A repeated Load is rejected when the toggle is on and otherwise keeps refreshing.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal object RefreshingState : BannerState {
    override fun transition(action: BannerAction): BannerState? =
        when (action) {
            BannerAction.Fill -> LoadedState
            BannerAction.NoFill -> LoadedState
            BannerAction.RequestFailed -> LoadedState
            BannerAction.Destroy -> DestroyedState
            BannerAction.Load -> if (XMediatorToggles.bannerRequestCancellingFixEnabled) null else RefreshingState
        }
}
