/*
 * Bridges a Vungle banner to the core's banner adapter. load asks Banners to load by placement and
 * ad markup. The load callback then fetches the view with the same placement, markup and size,
 * attaches the play callback, and stores the view before calling onLoaded. Play events become show
 * events: start calls onShowed, click calls onClicked, and viewed calls onNetworkImpression.
 * destroy releases the banner and clears view, so a second destroy does nothing.
 */
package com.drabenex.xmediator.mediation.vungle

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

/**
 * Loads a Vungle banner of the requested size and hands over the SDK's banner view once it fills.
 * Vungle reports the banner's impressions itself.
 */
internal class VungleBannerAdapter(
    private val loadParams: VungleLoadParams,
    bannerSize: BannerSize,
) : BannerAdapter {
    /**
     * Both listeners are set from outside; while either is null, its events are dropped by the ?.
     * calls.
     */
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override val networkImpressionAware: Boolean = true

    /**
     * Fixed at construction, and read by both loadBanner and getBanner so that the two calls use
     * the same size; for example, Tablet loads a leaderboard.
     */
    private val adSize = when (bannerSize) {
        BannerSize.Phone -> AdConfig.AdSize.BANNER
        BannerSize.Tablet -> AdConfig.AdSize.BANNER_LEADERBOARD
        BannerSize.Mrec -> AdConfig.AdSize.VUNGLE_MREC
    }

    override fun load() {
        // The ad markup goes with the load, and the same markup is passed again when the view is
        // fetched in onAdLoad.
        Banners.loadBanner(loadParams.placementId, loadParams.adMarkup, adSize, loadAdCallback)
    }

    override fun destroy() {
        (view as? VungleBanner)?.destroyAd()
        view = null
    }

    private val loadAdCallback = object : LoadAdCallback {
        override fun onAdLoad(placementId: String) {
            // The view is set before onLoaded, as the core reads it there.
            view = Banners.getBanner(placementId, loadParams.adMarkup, adSize, playAdCallback)
            loadListener?.onLoaded()
        }

        // Vungle's exception code and message are carried into RequestFailed; view is not set on
        // this path.
        override fun onError(placementId: String, exception: VungleException) {
            XMediatorLogger.warning(Category.vungle) { "loadBanner: ${exception.localizedMessage}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(exception.exceptionCode, exception.localizedMessage))
        }
    }

    private val playAdCallback = object : PlayAdCallback {
        // Play events with no counterpart in the core (creative id, ad end, reward, leaving the
        // app) are ignored.
        override fun creativeId(creativeId: String?) = Unit

        override fun onAdStart(placementId: String?) {
            showListener?.onShowed()
        }

        override fun onAdEnd(placementId: String?) = Unit

        override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) = Unit

        override fun onAdClick(placementId: String?) {
            showListener?.onClicked()
        }

        override fun onAdRewarded(placementId: String?) = Unit

        override fun onAdLeftApplication(placementId: String?) = Unit

        // An error here comes through the play callback attached when the view was fetched, so it
        // is reported as a show failure, not a load failure.
        override fun onError(placementId: String?, exception: VungleException) {
            XMediatorLogger.error(Category.vungle) { "banner: ${exception.localizedMessage}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(exception.exceptionCode, exception.localizedMessage))
        }

        override fun onAdViewed(placementId: String?) {
            showListener?.onNetworkImpression()
        }
    }
}
