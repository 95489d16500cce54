/*
 * Connects the Tappx rewarded video SDK to the mediator's RewardedAdapter contract. onLoad creates
 * a TappxRewardedVideo with auto-show off, attaches the shared listener and requests an ad. The
 * SDK's callbacks are then passed on to the base class's load, show and reward listeners. isReady
 * and onShowed work only on the video that onLoad created, so onLoad must run first, and onDestroy
 * releases it.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideo
import com.tappx.sdk.android.TappxRewardedVideoListener
import java.util.UUID

internal class TappxRewardedAdapter(
    private val loadParams: TappxLoadParams,
    applicationContext: Context
) : RewardedAdapter() {

    private val context = applicationContext
    /**
     * A random short id for each adapter instance tags every log line, so interleaved logs from
     * several adapters can be told apart.
     */
    private val logTag = "Rewarded |${UUID.randomUUID().short()}|"
    private var rewardedVideo: TappxRewardedVideo? = null

    /**
     * A single listener object serves the whole adapter lifetime; each forward uses a safe call,
     * so an event that arrives while no listener is set is only logged.
     */
    private val videoListener = object : TappxRewardedVideoListener {
        override fun onRewardedVideoLoaded(p0: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onRewardedVideoLoadFailed(
            p0: TappxRewardedVideo,
            error: TappxAdError
        ) {
            // The enum ordinal is logged as the code, but only the enum name is passed on as the
            // failure reason.
            XMediatorLogger.info(Category.tappx) {
                "$logTag: load fail Code: ${error.ordinal} Message: ${error.name}"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = error.name)
            )
        }

        override fun onRewardedVideoPlaybackFailed(p0: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$logTag: show fail" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onRewardedVideoClicked(p0: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onRewardedVideoClosed(p0: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdDismissed" }
            showListener?.onDismissed()
        }

        // Unlike the other callbacks, this one receives a nullable video, and the reward is passed
        // on either way.
        override fun onRewardedVideoCompleted(p0: TappxRewardedVideo?) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onUserEarnedReward" }
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoStart(p0: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdShowed" }
            showListener?.onShowed()
        }
    }

    /**
     * This is false before onLoad has created the video and after onDestroy has cleared it.
     */
    override fun isReady(): Boolean = rewardedVideo?.isReady ?: false

    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$logTag: onLoad" }
        rewardedVideo = TappxRewardedVideo(context, loadParams.appKey).apply {
            // With auto-show off, the ad plays only when onShowed calls show.
            setAutoShowWhenReady(false)
            // The listener is attached before loadAd, so the load result reaches it.
            setListener(videoListener)
            loadAd(loadParams.toAdRequest())
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$logTag: onShowed" }
        // The activity argument is not used; before onLoad or after onDestroy the video is null
        // and nothing happens.
        rewardedVideo?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$logTag: onDestroy" }
        rewardedVideo?.destroy()
        // Clearing the reference makes isReady false and turns later show calls into no-ops until
        // onLoad runs again.
        rewardedVideo = null
    }
}
