/*
 * Adapts the Mintegral bid-based rewarded video handler to the mediation's full-screen adapter
 * contract and adds reward reporting. load stores the reward id, builds a handler from the
 * placement and unit ids, attaches the shared SDK listener and loads with the bid token. Callbacks
 * are forwarded to the load, show and reward listeners that are stored when each callback fires.
 * Load failures are parsed into a RequestFailed error. On close, a reward is granted only for a
 * completed view.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegral
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    private var rewarded: MBBidRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var rewardListener: RewardListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Captured at load and read at show. A null or blank value makes show use the overload that
     * takes no reward id.
     */
    private var rewardId: String? = null

    /**
     * The SDK callbacks that have no mediation counterpart are left empty.
     */
    private val listener = object : RewardVideoListener {
        override fun onVideoLoadSuccess(ids: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onLoadSuccess(ids: MBridgeIds) {
        }

        override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.getMintegral()) { "onVideoLoadFail: $errorMsg" }
            // Extracts the numeric code and the short error name from the SDK's message
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            // For example, "errorCode: 7 errorMessage: no ad errorMsg is NO_FILL" yields code 7
            // and name "NO_FILL". A non-matching message yields a null code and "unknown_error".
            val errorCode = matchResult?.groupValues?.get(1)?.toIntOrNull()
            val message = matchResult?.groupValues?.get(3) ?: "unknown_error"
            val error = AdapterLoadError.RequestFailed(adapterCode = errorCode, errorName = message)
            loadListener?.onFailedToLoad(error)
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.getMintegral()) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onVideoAdClicked(ids: MBridgeIds?) {
            showListener?.onClicked()
        }

        override fun onAdShow(ids: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo) {
            // The reward is reported before dismissal. A close after an incomplete view reports
            // only the dismissal.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onEndcardShow(ids: MBridgeIds?) {
        }

        override fun onVideoComplete(ids: MBridgeIds?) {
        }
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        rewardId = loadParams.rewardId
        rewarded = MBBidRewardVideoHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId,
        ).apply {
            setRewardVideoListener(listener)
            // The listener is attached before loadFromBid so that the load outcome reaches it.
            loadFromBid(loadParams.bidToken)
        }
    }

    /**
     * Returns false before any load, because the handler is still null.
     */
    override fun isReady(): Boolean = rewarded?.isBidReady ?: false

    override fun show() {
        // A rewardId of "  " counts as blank and calls showFromBid(). A rewardId of "coins" calls
        // showFromBid("coins"). In the else branch, orEmpty only satisfies the nullable type,
        // because the value is already known to be non-blank there.
        if (rewardId.isNullOrBlank()) {
            rewarded?.showFromBid()
        } else {
            rewarded?.showFromBid(rewardId.orEmpty())
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun destroy() {
        // Detaching the listener stops further callbacks. The handler reference is kept.
        rewarded?.setRewardVideoListener(null)
    }
}
