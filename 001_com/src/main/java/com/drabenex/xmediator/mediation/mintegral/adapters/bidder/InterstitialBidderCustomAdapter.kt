/*
 * Adapts the Mintegral bid-based new interstitial handler to the mediation's full-screen adapter
 * contract. load builds a handler from the placement and unit ids, attaches the adapter's single
 * SDK listener and loads with the bid token. SDK callbacks are forwarded to whichever load and
 * show listeners are stored when the callback fires, so those listeners should be set before load
 * and show. Load failures are parsed into a RequestFailed error. isReady and show act on the
 * handler from the latest load and do nothing until load has run.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegral
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until load runs; each call to load replaces it with a new handler.
     */
    private var interstitial: MBBidNewInterstitialHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    /**
     * One instance serves every handler this adapter creates. SDK callbacks with no counterpart in
     * the mediation listeners are left empty.
     */
    private val listener = object : NewInterstitialListener {
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {
            loadListener?.onLoaded()
        }

        override fun onResourceLoadFail(ids: MBridgeIds?, errorMsg: String) {
            XMediatorLogger.warning(Category.getMintegral()) { "onVideoLoadFail: $errorMsg" }
            // Extracts the numeric code and the short error name from the SDK's message
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            // With "errorCode: 42 errorMessage: timed out errorMsg is TIMEOUT", this gives code 42
            // and name "TIMEOUT". A digit run too large for Int gives a null code.
            val errorCode = matchResult?.groupValues?.get(1)?.toIntOrNull()
            // If the message does not match the pattern, the code is null and the name falls back
            // to "unknown_error".
            val message = matchResult?.groupValues?.get(3) ?: "unknown_error"
            val error = AdapterLoadError.RequestFailed(adapterCode = errorCode, errorName = message)
            loadListener?.onFailedToLoad(error)
        }

        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
        }

        override fun onAdShow(ids: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
            showListener?.onDismissed()
        }

        override fun onAdClicked(ids: MBridgeIds) {
            showListener?.onClicked()
        }

        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.getMintegral()) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
        }
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        interstitial = MBBidNewInterstitialHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId,
        ).apply {
            // The listener is attached before loadFromBid so that the load outcome is delivered to
            // it.
            setRewardVideoListener(listener)
            loadFromBid(loadParams.bidToken)
        }
    }

    /**
     * Returns false before any load, because the handler is still null.
     */
    override fun isReady(): Boolean = interstitial?.isBidReady ?: false

    override fun show() {
        interstitial?.showFromBid()
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun destroy() {
        // Detaching the listener stops SDK callbacks reaching the mediation listeners, while the
        // handler reference itself is kept.
        interstitial?.setRewardVideoListener(null)
    }
}
