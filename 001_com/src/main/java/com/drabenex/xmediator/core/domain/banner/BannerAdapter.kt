package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A network's banner: view is the ad once loaded. A network that reports impressions itself sets
 * networkImpressionAware.
 */
interface BannerAdapter : Loadable {
    var showListener: AdapterShowListener?

    val view: View?

    val networkImpressionAware: Boolean
        get() = false
}
