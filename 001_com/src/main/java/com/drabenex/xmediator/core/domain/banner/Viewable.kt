package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.flow.StateFlow

/**
 * A view whose being shown can be followed, and whose ad can be measured against a visible area.
 */
interface Viewable {
    val beingShownFlow: StateFlow<ViewVisibility>

    fun visibilityFor(area: VisibleArea): BannerVisibility
}
