/*
 * Drives Helium bids end to end through the public Banner, Interstitial and Rewarded APIs. Each
 * test sets what HeliumStandIn answers for a placement, initializes the SDK, then loads and shows
 * the ad. It then checks three things: the listener events collected in Events, the calls
 * HeliumStandIn recorded, and the prebid entry the backend received in its waterfall request.
 * HeliumStandIn keeps its bids, failures and calls from one test to the next, so clearTheAuctions
 * resets each placement after every test. Every wait polls with until, so the order load, wait for
 * loaded, show, wait for impression matters.
 */
package com.drabenex.xmediator.mediation.helium

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.chartboost.heliumsdk.HeliumStandIn
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Helium's bids and the ads they win, through the SDK and the backend stand-in's start configuration (Helium bids above Vungle). */
@RunWith(RobolectricTestRunner::class)
class XMediatorHeliumMediationNetworkTest {
    /**
     * Records request bodies by path; prebid reads the waterfall requests from it.
     */
    private val backend = SdkHost.backend()
    private val activity: android.app.Activity = SdkHost.activity().get()
    private val events = Events()

    /**
     * Takes the last waterfall request for the placement, so after two loads it reads the newer
     * one, and returns the final entry of its prebids array, where these tests expect Helium's
     * bid.
     */
    private fun prebid(placementId: String): JSONObject = backend.bodies("xmediator/waterfall")
        .last { it.getString("placement_id") == placementId }.getJSONArray("prebids").let { it.getJSONObject(it.length() - 1) }

    /**
     * Depth-first search of the view tree: returns the view itself if it is a HeliumBannerAd,
     * otherwise the first match among its children in order, or null when none is found.
     */
    private fun find(view: View): HeliumBannerAd? = view as? HeliumBannerAd
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /**
     * Clears both the bid and the failure of each Helium placement, since otherwise
     * HeliumStandIn's settings would carry into the next test.
     */
    @After
    fun clearTheAuctions() {
        listOf("HELIUM-BANNER", "HELIUM-INTERSTITIAL", "HELIUM-REWARDED").forEach {
            HeliumStandIn.bid(it, null, null)
            HeliumStandIn.fail(it, null)
        }
    }

    @Test
    fun aWonBannerBidIsShownFromItsAdAndABidWithoutPriceIsNoBid() {
        // The price is given as a string; the prebid later reports it as the number 2.5.
        HeliumStandIn.bid("HELIUM-BANNER", "chartboost", "2.50")
        SdkHost.initialize(activity)
        val banner = Banner.create(activity, "banner", Banner.Size.Phone).apply { listener = events }
        activity.setContentView(banner.view)
        banner.load()
        // Waits for the impression rather than the load, so the SDK banner is on screen before it
        // is tapped.
        until { events.list.any { it.startsWith("impression") } }
        // The tap goes to the first child of the HeliumBannerAd found inside the core's banner
        // view, which produces the "clicked" event.
        find(banner.view)!!.getChildAt(0).performClick()

        assertEquals(listOf("loaded", "impression Chartboost", "clicked"), events.list) // the SDK banner tells no "shown"
        val bid = prebid("banner")
        assertEquals(2.5, bid.getDouble("ecpm"), 0.0)
        assertEquals("chartboost", bid.getJSONObject("params").getString("winner_partner_id"))
        assertTrue(bid.getJSONObject("params").has("local_params_id"))
        banner.destroy()
        assertTrue("destroyBanner HELIUM-BANNER" in HeliumStandIn.calls)

        // A bid with a null price: the next load must record a no-bid error instead of an ecpm.
        HeliumStandIn.bid("HELIUM-BANNER", "chartboost", null)
        val next = Banner.create(activity, "banner", Banner.Size.Phone).apply { listener = events; load() }
        // The second waterfall request shows that the new auction has been reported; only then is
        // its prebid error readable.
        until { backend.bodies("xmediator/waterfall").size == 2 }
        next.destroy()
        assertEquals("100002_No price in bid info", prebid("banner").getString("error"))
    }

    /** Loads, shows, taps the ad, lets it run to its reward and closes it. */
    private fun loadAndShow(load: () -> Unit, show: () -> Unit, destroy: () -> Unit) {
        // Resetting the list and loaded makes the waits below react only to this ad.
        events.list.clear()
        events.loaded = null
        load()
        until { events.loaded != null }
        show()
        until { events.list.any { it.startsWith("impression") } }
        // The full-screen ad is shown as a dialog; the first child of its content is the ad view
        // that takes the tap.
        val ad = ShadowDialog.getLatestDialog()
        ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        val shown = SystemClock.uptimeMillis()
        // Waiting past VIDEO_MILLIS lets the video finish, which is what gives the rewarded ad its
        // reward before it is dismissed.
        until { SystemClock.uptimeMillis() > shown + HeliumStandIn.VIDEO_MILLIS }
        ad.dismiss()
        until { "dismissed" in events.list }
        destroy()
    }

    @Test
    fun wonInterstitialAndRewardedBidsShowTheirAdsAndAFailedBidIsNoBid() {
        HeliumStandIn.bid("HELIUM-INTERSTITIAL", "chartboost", "9.00")
        HeliumStandIn.bid("HELIUM-REWARDED", "chartboost", "9.00")
        SdkHost.initialize(activity)
        val interstitial = Interstitial.create(activity, "interstitial").apply { listener = events }
        loadAndShow({ interstitial.load() }, { interstitial.show(activity) }, interstitial::destroy)
        assertEquals(listOf("loaded", "showed", "impression Chartboost", "clicked", "dismissed"), events.list)
        val rewarded = Rewarded.create(activity, "rewarded").apply { listener = events }
        loadAndShow({ rewarded.load() }, { rewarded.show(activity) }, rewarded::destroy)
        assertEquals(listOf("loaded", "showed", "impression Chartboost", "clicked", "reward", "dismissed"), events.list)
        // Only the last two show calls are compared, so earlier show calls in HeliumStandIn.calls
        // do not matter.
        assertEquals(listOf("show HELIUM-INTERSTITIAL", "show HELIUM-REWARDED"), HeliumStandIn.calls.filter { it.startsWith("show") }.takeLast(2))

        // With Helium failing to fill, the same placement falls through to Vungle, whose
        // impression is then the third event.
        HeliumStandIn.fail("HELIUM-INTERSTITIAL", ChartboostMediationError.NO_FILL)
        val failing = Interstitial.create(activity, "interstitial").apply { listener = events }
        loadAndShow({ failing.load() }, { failing.show(activity) }, failing::destroy)
        assertEquals("impression Vungle", events.list[2])
        assertEquals("3_NO_FILL", prebid("interstitial").getString("error"))
    }

    @Test
    fun withTheCacheOnALostFullscreenBidIsBidAgainWithoutANewLoadAndHybridModeSendsTheLoadId() {
        // Reads the backend's default configuration and turns on caching and hybrid mode in the
        // helium partner's params before the SDK starts.
        val config = JSONObject(server.MediationBackendServer.DEFAULT_CONFIG.readText())
        val partners = config.getJSONObject("init").getJSONArray("partners")
        (0 until partners.length()).map { partners.getJSONObject(it) }.single { it.getString("id") == "helium" }.getJSONObject("params")
            .put("cache_fullscreen_enabled", true).put("hybrid_mode", true)
        backend.configure(config.toString())
        // Clears the recorded calls so the load count below covers only this test.
        HeliumStandIn.calls.clear()
        SdkHost.initialize(activity)
        // Two loads of the same placement, each destroyed once loaded; with the cache on, the
        // second is served without another SDK load.
        repeat(2) {
            events.loaded = null
            val interstitial = Interstitial.create(activity, "interstitial").apply { listener = events; load() }
            until { events.loaded != null }
            interstitial.destroy()
        }

        assertEquals(listOf("loadFullscreen HELIUM-INTERSTITIAL"), HeliumStandIn.calls.filter { it.startsWith("load") })
        // The Helium params of the last prebid in each waterfall request; both requests must carry
        // the same auction_id.
        val bids = backend.bodies("xmediator/waterfall").map { it.getJSONArray("prebids").let { it.getJSONObject(it.length() - 1) }.getJSONObject("params") }
        assertEquals(bids[0].getString("auction_id"), bids[1].getString("auction_id"))
    }
}
