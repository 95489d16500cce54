/*
 * Adapts Vungle's fullscreen load and play calls to the rewarded adapter contract, turning Vungle
 * callbacks into the load, show and reward listener events. A companion registry shared by every
 * instance records which adapter has claimed each placement id. onLoad claims the placement before
 * calling Vungle.loadAd and refuses when the placement is already claimed, and onDestroy releases
 * the claim only for the adapter that holds it. onShowed plays with the same placement and markup
 * used to load, and readiness is asked of Vungle rather than tracked locally.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.drabenex.xmediator.mediation.vungle.utils.PlacementsInUse
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

internal class VungleFullscreenAdapter(private val loadParams: VungleLoadParams) : RewardedAdapter() {

    /**
     * Passes both placement id and markup, so for a bidding ad the check refers to the exact
     * markup that was loaded.
     */
    override fun isReady(): Boolean = Vungle.canPlayAd(loadParams.placementId, loadParams.adMarkup)

    override fun onDestroy() {
        // The ownership check matters because an adapter refused with ALREADY_LOADED never claimed
        // the placement, and without the check destroying it would release another instance's
        // claim.
        if (placementsInUse.isSameInstance(loadParams.placementId, this)) {
            placementsInUse.remove(loadParams.placementId)
        }
    }

    override fun onLoad() {
        val placementId = loadParams.placementId

        // A second adapter for the same placement fails at once instead of loading, so two
        // instances never load one placement together.
        if (placementsInUse.isInUse(placementId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
            return
        }

        // The claim is taken before the load starts and is kept even if the load fails; only
        // onDestroy releases it.
        placementsInUse.add(placementId, this)

        Vungle.loadAd(placementId, loadParams.adMarkup, null, loadAdCallback)
    }

    override fun onShowed(activity: Activity) {
        Vungle.playAd(loadParams.placementId, loadParams.adMarkup, null, playAdCallback)
    }

    /**
     * Held as fields so every Vungle call from this instance uses the same callback objects; the
     * placementId arguments are ignored because an instance serves only its own placement.
     */
    private val loadAdCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String) {
            loadListener?.onLoaded()
        }

        override fun onError(placementId: String, exception: VungleException) {
            XMediatorLogger.warning(Category.vungle) { "loadAd: ${exception.localizedMessage} - ${exception.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    exception.exceptionCode,
                    exception.localizedMessage
                )
            )
        }
    }

    private val playAdCallback = object : PlayAdCallback {
        override fun creativeId(creativeId: String) {
            // noop
        }

        override fun onAdClick(placementId: String?) {
            showListener?.onClicked()
        }

        override fun onAdEnd(placementId: String?) {
            showListener?.onDismissed()
        }

        // Dismissal is reported only from the one-argument onAdEnd; the view and click flags here
        // go unused.
        override fun onAdEnd(placementId: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {
            // noop
        }

        override fun onAdLeftApplication(placementId: String?) {
            // noop
        }

        override fun onAdRewarded(placementId: String?) {
            rewardListener?.onEarnReward()
        }

        override fun onAdStart(placementId: String) {
            showListener?.onShowed()
        }

        // The network impression is reported from onAdViewed, separately from onAdStart, which
        // reports the show.
        override fun onAdViewed(placementId: String?) {
            showListener?.onNetworkImpression()
        }

        override fun onError(placementId: String?, exception: VungleException) {
            XMediatorLogger.error(Category.vungle) { "playAd: ${exception.localizedMessage} - ${exception.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(exception.exceptionCode, exception.localizedMessage))
        }
    }

    companion object {
        /**
         * Lives in the companion, so one registry of placement claims is shared by all instances
         * in the process.
         */
        private val placementsInUse = PlacementsInUse<VungleFullscreenAdapter>()
    }
}
