package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.getPangleBidding

/**
 * Wraps a banner already won in a client-side bid. load() makes no network request; it reports the
 * win and exposes the ad's view.
 */
class PangleBannerC2SRender(private val bannerAd: PAGBannerAd) : BannerAdapter {

    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true
    private val tag = "Banner"

    override fun load() {
        // as? yields null when "price" is absent or not a Double, and that null is passed to win()
        // unchanged.
        val winnerPrice = bannerAd.mediaExtraInfo["price"] as? Double
        bannerAd.win(winnerPrice)

        val pangleInteractionListener = interactionListener()
        bannerAd.setAdInteractionListener(pangleInteractionListener)
        view = bannerAd.bannerView
        loadListener?.onLoaded()
    }

    override fun destroy() {
        bannerAd.destroy()
    }

    private fun interactionListener() = object : PAGBannerAdInteractionListener {

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }
    }
}
