/*
 * Adapts a Mintegral reward-video handler to the mediation layer's load, show and reward
 * listeners. `load` saves the reward id from the params, builds a new handler, attaches the shared
 * listener object and starts loading. SDK callbacks are forwarded to the listener fields as they
 * stand when the event fires. On close, a reward is reported only if the reward info marks a
 * complete view, and always before the dismissal. `show` passes the saved reward id to the SDK
 * only when it is not blank.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.ExtendedRewardVideoListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until the first `load`; replaced on every call.
     */
    private var rewarded: MBRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null
    /**
     * Overwritten on each `load` and read only by `show`.
     */
    private var rewardId: String? = null

    private val listener = object : ExtendedRewardVideoListener {
        override fun onAdShow(mBridgeIds: MBridgeIds) {
            showListener?.onShowed()
        }

        override fun onShowFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onShowFail: $errorMsg" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = errorMsg))
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            showListener?.onClicked()
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            // The reward is reported before `onDismissed`, so the reward listener already knows
            // about it when the dismissal is handled.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            // Intentionally left empty
        }

        // Loaded is signalled when the video is ready, not on `onLoadSuccess`.
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            loadListener?.onLoaded()
        }

        override fun onLoadFailed(errorName: String) {
            // The failure name is passed through unchanged, with no adapter code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = errorName))
        }

        override fun onVideoLoadFail(mBridgeIds: MBridgeIds, errorMsg: String) {
            XMediatorLogger.warning(Category.mintegral) { "onVideoLoadFail: $errorMsg" }
            // Example: "errorCode: 7 errorMessage: x errorMsg is no_fill" gives code 7 and reason
            // "no_fill"; with no match the code is null and the reason is "unknown_error".
            val regex = Regex("errorCode: (\\d+) errorMessage: (.+) errorMsg is (\\w+)")
            val matchResult = regex.find(errorMsg)
            val groupValues = matchResult?.groupValues

            val errorCode = groupValues?.get(1)?.toIntOrNull()
            val reason = groupValues?.get(3) ?: "unknown_error"
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode, reason = reason))
        }
    }

    override fun isReady(): Boolean {
        return rewarded?.isReady ?: false
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        this.rewardId = loadParams.rewardId
        rewarded = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
            .apply {
                setRewardVideoListener(listener)
                load()
            }
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun show() {
        // Example: a reward id of "coins" calls `show("coins")`, while null, "" or "  " falls
        // through to `show()` with no argument.
        rewardId?.takeIf { it.isNotBlank() }?.let {
            rewarded?.show(it)
        } ?: run {
            rewarded?.show()
        }
    }

    override fun destroy() {
        // Detaches the callbacks so that later SDK events no longer reach these listeners.
        rewarded?.setRewardVideoListener(null)
    }
}
