/*
 * Loads InMobi's banner through NetworkHost directly, without the public API, and checks what its
 * show listener hears, what happens after destroy, and how a bad placement id fails.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.mediation.NetworkHost
import com.drabenex.xmediator.mediation.ShowEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** InMobi's banner as the core loads it from the backend stand-in's start configuration. */
@RunWith(RobolectricTestRunner::class)
class XMediatorInMobiMediationNetworkTest {

    @Test
    fun aBannerLoadsShowsCountsItsImpressionAndClickAndAFailedOneReportsItsError() {
        val host = NetworkHost(ConsentInformation())
        // The load must succeed; otherwise the cast to Success throws and the test fails.
        val banner = (host.load(host.instance("inmobi-banner"), BannerLoadableFactory(Banner.Size.Tablet)) as AdapterLoadResult.Success)
            .adapter as BannerAdapter
        val events = ShowEvents()
        banner.showListener = events
        val view = banner.view!!
        host.activity.setContentView(view)
        // Runs queued main-looper work so the showed and impression callbacks arrive before the
        // tap.
        ShadowLooper.idleMainLooper()
        view.performClick()
        // The second tap comes after destroy, yet the events list must still hold a single
        // "clicked", and the banner's view becomes null.
        banner.destroy()
        view.performClick()
        // The same instance with its placement_id overwritten to "-1" must fail with the SDK's
        // request error name and reason.
        val failed = host.load(host.instance("inmobi-banner") { getJSONObject("params").put("placement_id", "-1") },
            BannerLoadableFactory(Banner.Size.Phone))

        assertEquals(listOf("showed", "impression", "clicked"), events.list)
        assertNull(banner.view)
        assertEquals(AdapterLoadError.RequestFailed(errorName = "REQUEST_INVALID", reason = "Invalid placement id -1"),
            (failed as AdapterLoadResult.Failure).adapterLoadError)
    }
}
