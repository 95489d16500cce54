/*
 * Wraps a loaded waterfall result so a fullscreen ad can be checked, shown and torn down. Set
 * rewardListener and showListener before calling show, because show copies them onto the adapter
 * it consumes at that moment; later changes to them do not reach that adapter. destroy clears the
 * adapter's listeners before destroying it.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ShowableAd(
    val waterfallLoaded: WaterfallLoaded,
) {

    var rewardListener: RewardListener? = null
    var showListener: AdapterShowListener? = null

    val loadResult: InternalLoadResult get() = waterfallLoaded.mutableLoadResult

    fun isReady(): Boolean {
        logMessage { "isReady" }
        // Only an InterstitialAdapter can report that it is ready; any other type of loadable
        // yields false.
        return (waterfallLoaded.mutableLoadable as? InterstitialAdapter)?.isReady() ?: false
    }

    fun show(activity: Activity) {
        logMessage { "show" }
        // consume() supplies the adapter to show. A loadable that is not Showable is still
        // consumed, but nothing is displayed.
        waterfallLoaded.consume().also { adapter: Loadable ->
            if (adapter is RewardedAdapter) {
                adapter.rewardListener = rewardListener
            }
            if (adapter is Showable) {
                adapter.showListener = showListener
                adapter.show(activity)
            }
        }
    }

    private fun logMessage(message: () -> String) {
        XMediatorLogger.info(Category("AdShowable")) { message() }
    }

    fun destroy() {
        waterfallLoaded.mutableLoadable.also {
            if (it is RewardedAdapter) {
                it.rewardListener = null
            }
            if (it is Showable) {
                it.showListener = null
            }
            // loadListener is cleared for every adapter type, not only showable ones.
            it.loadListener = null
            it.destroy()
        }
    }
}
