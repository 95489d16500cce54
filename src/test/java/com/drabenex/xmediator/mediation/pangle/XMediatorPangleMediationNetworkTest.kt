package com.drabenex.xmediator.mediation.pangle

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.PangleStandIn
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pangle banners and rewarded ads as the core serves them: from the waterfall, or won in a bid on the device. */
@RunWith(RobolectricTestRunner::class)
class XMediatorPangleMediationNetworkTest {
    private val backend = SdkHost.backend()
    private val activity = SdkHost.activity().get()
    private val events = Events()

    /** A banner on the screen, loaded until seen, then tapped and destroyed. */
    private fun showBanner() {
        val banner = Banner.create(activity, "pangle-banner", Banner.Size.Phone).apply { listener = events }
        activity.setContentView(banner.view)
        banner.load()
        until { events.list.any { it.startsWith("impression") } }
        ((banner.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick() // the ad's view in the banner's frame
        banner.destroy()
    }

    private fun prebid(placementId: String) =
        backend.bodies("xmediator/waterfall").single { it.getString("placement_id") == placementId }.getJSONArray("prebids")
            .let { prebids -> List(prebids.length()) { prebids.getJSONObject(it) }.single { it.getString("id") == "pangle" } }

    @Before
    fun forgetCalls() = PangleStandIn.calls.clear()

    @Test
    fun aWaterfallBannerServesWhenTheBidFails() {
        PangleStandIn.fail("PANGLE-BANNER-BID", 20001)
        SdkHost.initialize(activity)
        showBanner()
        PangleStandIn.fail("PANGLE-BANNER-BID", 0)

        assertEquals(listOf("loaded", "showed", "impression Pangle", "clicked"), events.list)
        assertEquals("Pangle", events.loaded!!.successResultOrNull()!!.information.name)
        assertEquals("20001_failed on request: PANGLE-BANNER-BID", prebid("pangle-banner").getString("error"))
        assertEquals(listOf("init pangle-app-1", "load banner PANGLE-BANNER-BID", "load banner PANGLE-BANNER-1", "destroy banner PANGLE-BANNER-1"),
            PangleStandIn.calls)
    }

    @Test
    fun anAdWonInABidRendersAsABannerOrARewardedAd() {
        PangleStandIn.price("PANGLE-REWARDED-BID", 2.5)
        SdkHost.initialize(activity)
        showBanner()
        val rewardedEvents = Events()
        val rewarded = Rewarded.create(activity, "pangle-rewarded").apply { listener = rewardedEvents; load() }
        until { rewardedEvents.loaded != null }
        assertTrue(rewarded.isReady())
        showFullscreen(rewardedEvents, PangleStandIn.VIDEO_MILLIS) { rewarded.show(activity) }
        rewarded.destroy()

        assertEquals(listOf("loaded", "showed", "impression Pangle", "clicked"), events.list)
        assertEquals(listOf("loaded", "showed", "impression Pangle", "clicked", "reward", "dismissed"), rewardedEvents.list)
        assertEquals(2.5, prebid("pangle-rewarded").getDouble("ecpm"), 0.0)
        assertTrue(prebid("pangle-rewarded").getJSONObject("params").has("local_params_id"))
        assertEquals(listOf("init pangle-app-1", "load banner PANGLE-BANNER-BID", "win PANGLE-BANNER-BID 1.0", "destroy banner PANGLE-BANNER-BID",
            "load rewarded PANGLE-REWARDED-BID", "win PANGLE-REWARDED-BID 2.5", "show rewarded PANGLE-REWARDED-BID"), PangleStandIn.calls)
    }

    @Test
    fun aBannerHasItsViewWhenItReportsTheLoad() {
        SdkHost.initialize(activity)
        var ad: PAGBannerAd? = null
        PAGBannerAd.loadAd("PANGLE-BANNER-BID", PAGBannerRequest(PAGBannerSize(320, 50)), object : PAGBannerAdLoadListener {
            override fun onAdLoaded(loaded: PAGBannerAd) { ad = loaded }
            override fun onError(code: Int, message: String?) = Unit
        })
        until { ad != null }
        val viewsOnLoad = mutableListOf<View?>()
        for (adapter in listOf(PangleBannerC2SRender(ad!!), PangleBannerAdapter(PangleLoadParams("PANGLE-BANNER-1"), BannerSize.Phone))) {
            adapter.loadListener = object : LoadableListener {
                override fun onLoaded(creativeId: String?) { viewsOnLoad += adapter.view }
                override fun onFailedToLoad(error: AdapterLoadError) = Unit
            }
            adapter.load()
        }
        until { viewsOnLoad.size == 2 }

        assertTrue(viewsOnLoad.all { it != null })
    }
}
