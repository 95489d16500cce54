/*
 * Adapts a Mintegral new-interstitial handler to the mediation layer's load and show listeners.
 * `load` builds a fresh handler for the placement and unit, attaches the one shared callback
 * object and starts loading. SDK callbacks are then forwarded to whichever load or show listener
 * is set at that moment, so listeners may be set before or after `load`; an event meets a null
 * listener and is dropped. `show` and `isReady` act on the handler from the latest `load`: before
 * any load they do nothing or report false.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until the first `load`; each later `load` replaces it with a new handler.
     */
    private var interstitial: MBNewInterstitialHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    /**
     * Kept as a single instance so that `destroy` detaches the same object `load` attached.
     */
    private val interstitialListener = object : NewInterstitialListener {
        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            showListener?.onDismissed()
        }

        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            // Intentionally left empty

        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            showListener?.onClicked()
        }

        // Loaded is signalled only once resources are ready, not when `onLoadCampaignSuccess`
        // arrives.
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        override fun onResourceLoadFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onResourceLoadFail: itt - $errorMsg" }
            // Example: "errorCode: 3 errorMessage: bad errorMsg is timeout" gives code 3 and
            // reason "timeout"; group 3 takes only word characters.
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            val groupValues = matchResult?.groupValues

            // With no match both the code and the reason fall back: the code is null and the
            // reason is "unknown_error"; a code too large for Int also becomes null.
            val errorCode = groupValues?.get(1)?.toIntOrNull()
            val reason = groupValues?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode, reason = reason))
        }

        override fun onShowFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: itt - $errorMsg" }
            // The raw SDK message is used as the error name, with no parsing.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }
    }

    override fun isReady(): Boolean {
        return interstitial?.isReady ?: false
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        interstitial = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            setInterstitialVideoListener(interstitialListener)
            load()
        }
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun show() {
        interstitial?.show()
    }

    override fun destroy() {
        // Detaches the callbacks so that later SDK events no longer reach these listeners.
        interstitial?.setInterstitialVideoListener(null)
    }
}
