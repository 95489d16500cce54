/*
 * Wraps one fullscreen ad from load to dismissal. load() resolves a showable ad in a coroutine and
 * hands the outcome to onResolved, which stores the ad and its notifier. show() hooks an
 * AdapterListener (and, for rewarded ads, a reward listener) onto that ad before showing it. Every
 * public entry point and every adapter outcome that changes the lifecycle goes through
 * stateMachine.transition. Clicks, impressions and rewards are forwarded to the notifier and the
 * app listeners directly.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.networkName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.drabenex.xmediator.core.domain.rewarded.RewardListener as AdapterRewardListener

/**
 * One interstitial or rewarded ad of a placement, behind the public Interstitial and Rewarded:
 * loads once through the ad buffer, shows once, and is then used up. FullscreenStateMachine
 * guards the order of calls; the adapter's callbacks reach the app's listeners and the backend.
 */
internal class Fullscreen(
    private val placementId: String,
    private val adType: AdType,
    private val resolveShowableAd: ResolveShowableAd,
    private val adNotifierProvider: AdNotifierProvider,
    private val adOpportunityTracker: AdOpportunityTracker?,
    dispatchers: CoroutineDispatchers,
    private val logger: AdTypeLogger,
    val uuid: String,
) {
    var loadListener: LoadListener? = null
    var showListener: ShowListener? = null
    var rewardListener: RewardListener? = null

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. The main dispatcher
     * means onResolved, and the listener calls it makes, run there.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    private var loadJob: Job? = null
    private var showableAd: ShowableAd? = null
    private var adNotifier: AdNotifier? = null

    /**
     * These lambdas are how the machine reports calls in the wrong state: a load after the ad was
     * used, or a show that is already used, not requested or still loading. The show errors go
     * through failedToShow, so they are logged before they reach showListener.
     */
    private val stateMachine = FullscreenStateMachine(
        notifyLoadErrorAlreadyUsed = { loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null) },
        notifyShowErrorAlreadyUsed = { failedToShow(ShowError.AlreadyUsed) },
        notifyShowErrorNotRequested = { failedToShow(ShowError.NotRequested) },
        notifyShowErrorLoading = { failedToShow(ShowError.Loading) },
    )

    fun load(customProperties: CustomProperties) {
        log { "load" }
        stateMachine.transition(FullscreenAction.Load) {
            // The job is kept so destroy() can cancel it. prebidListener only forwards
            // onPrebiddingFinished, because the load outcome reaches loadListener through
            // onResolved instead.
            loadJob = scope.launch { onResolved(resolveShowableAd(customProperties, prebidListener)) }
        }
    }

    /**
     * Maps the waterfall outcome to a machine action. A success becomes Fill. NoFill becomes
     * NoFill with its load result made public. A request error becomes RequestFailed with its HTTP
     * error and a null load result.
     */
    private fun onResolved(result: Either<WaterfallFailure, ShowableAd>) {
        when (result) {
            is Either.Success -> stateMachine.transition(FullscreenAction.Fill) {
                val ad = result.value
                showableAd = ad
                // A notifier is made for each loaded ad from its waterfall and the tracker, and
                // onLoad is reported at once. Later show, click and reward events all use this
                // notifier.
                adNotifier = adNotifierProvider.get(ad.waterfallLoaded, adOpportunityTracker).also { it.onLoad() }
                log { "loaded: ${ad.loadResult.networkName}" }
                loadListener?.onLoaded(ad.loadResult.toPublic())
            }
            is Either.Error -> when (val failure = result.error) {
                is WaterfallFailure.NoFill -> stateMachine.transition(FullscreenAction.NoFill) {
                    loadListener?.onFailedToLoad(LoadError.NoFill, failure.loadResult.toPublic())
                }
                is WaterfallFailure.RequestError -> stateMachine.transition(FullscreenAction.RequestFailed) {
                    loadListener?.onFailedToLoad(LoadError.RequestFailed(failure.httpError), null)
                }
            }
        }
    }

    fun isReady(): Boolean {
        // Both the machine state and the adapter's own readiness must hold. Each call records
        // ready or not ready with the tracker, so every check the app makes is counted.
        val ready = stateMachine.state == LoadedState && showableAd?.isReady() == true
        if (ready) adOpportunityTracker?.trackReady() else adOpportunityTracker?.trackNotReady()
        return ready
    }

    fun show(activity: Activity) {
        log { "show" }
        stateMachine.transition(FullscreenAction.Show) {
            // With no stored ad the block ends quietly: nothing is shown and no listener is told.
            val ad = showableAd ?: return@transition
            // The listeners are set before show() so that callbacks fired during the show are not
            // lost.
            ad.showListener = AdapterListener(ad)
            if (adType == AdType.REWARDED) ad.rewardListener = object : AdapterRewardListener {
                override fun onEarnReward() {
                    log { "earned reward" }
                    adNotifier?.notifyEarnedReward()
                    rewardListener?.onEarnedReward()
                }
            }
            ad.show(activity)
        }
    }

    fun destroy() {
        log { "destroy" }
        stateMachine.transition(FullscreenAction.Destroy) {
            // Cancelling the job keeps a load still under way from calling onResolved after
            // destroy. The ad is destroyed and then dropped.
            loadJob?.cancel()
            showableAd?.destroy()
            showableAd = null
        }
    }

    private fun failedToShow(showError: ShowError) {
        log { "failed to show: $showError" }
        showListener?.onFailedToShow(showError)
    }

    private fun log(message: () -> String) = logger.log(Level.INFO, message)

    /**
     * It is passed to the resolver only for prebidding results. Its loaded and failed callbacks do
     * nothing.
     */
    private val prebidListener = object : LoadListener {
        override fun onLoaded(loadResult: LoadResult) = Unit

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = Unit

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            loadListener?.onPrebiddingFinished(result)
        }
    }

    private inner class AdapterListener(private val ad: ShowableAd) : AdapterShowListener {
        /**
         * The impression is the show itself, unless the toggle asks for the network's own count.
         */
        private val networkImpression: Boolean
            get() = XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled(ad.loadResult.networkName)

        /**
         * The impression is counted here only when the toggle does not ask for the network's
         * count. Otherwise it waits for onNetworkImpression, so for a given toggle value only one
         * of the two paths notifies.
         */
        override fun onShowed() {
            log { "showed" }
            adNotifier?.onShow()
            showListener?.onShowed()
            if (!networkImpression) notifyImpression()
        }

        override fun onNetworkImpression() {
            if (networkImpression) notifyImpression()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            stateMachine.transition(FullscreenAction.FailedToShow) {
                // The adapter error becomes the public ShowFailed with the same code and name. It
                // is tracked, sent to the notifier and passed to showListener.
                val showError = when (adapterShowError) {
                    is AdapterShowError.ShowFailed -> ShowError.ShowFailed(adapterShowError.adapterCode, adapterShowError.errorName)
                }
                adOpportunityTracker?.trackFailToShow()
                adNotifier?.notifyImpressionError(showError)
                failedToShow(showError)
            }
        }

        override fun onClicked() {
            log { "clicked" }
            adNotifier?.notifyClick()
            showListener?.onClicked()
        }

        override fun onDismissed() {
            // The dismissal goes through the machine, and it is logged and reported only inside
            // the transition.
            stateMachine.transition(FullscreenAction.Dismissed) {
                log { "dismissed" }
                adNotifier?.notifyClose()
                showListener?.onDismissed()
            }
        }

        private fun notifyImpression() {
            log { "impression" }
            adNotifier?.notifyImpression()
            // When ImpressionData.from gives null, the notifier is still told but
            // showListener.onImpression is not called.
            ImpressionData.from(ad.loadResult.toPublic(), placementId)?.let { showListener?.onImpression(it) }
        }
    }
}
