/*
 * Loads Tappx banner, interstitial and rewarded adapters through NetworkHost and shows them. It
 * checks their ShowEvents, the load and show errors they map from the SDK, and the consent values
 * they pass to Tappx's privacy manager. Time moves only by idling the main looper, so each step
 * that waits on a callback idles it. TappxStandIn's ad-unit failure stays set across tests, so
 * fillAgain clears it after each one.
 */
package com.drabenex.xmediator.mediation.tappx

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.mediation.NetworkHost
import com.drabenex.xmediator.mediation.ShowEvents
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxStandIn
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Tappx's banner, interstitial and rewarded ads as the core loads them from the backend stand-in's start configuration. */
@RunWith(RobolectricTestRunner::class)
class XMediatorTappxMediationNetworkTest {

    @After
    fun fillAgain() = TappxStandIn.failAdUnit("tappx-app-1", null)

    /** Shows a loaded full-screen ad, taps it, lets its video run and closes it. */
    private fun showAndClose(ad: RewardedAdapter, host: NetworkHost, events: ShowEvents) {
        // Both listeners are set before show, so showed, clicked, reward and dismissed all reach
        // the same ShowEvents.
        ad.showListener = events
        ad.rewardListener = events
        ad.show(host.activity)
        // Runs the show so its dialog exists before it is looked up.
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // Idles the main looper for VIDEO_MILLIS so the video finishes and a rewarded ad earns its
        // reward before the dismissal.
        ShadowLooper.idleMainLooper(TappxStandIn.VIDEO_MILLIS, TimeUnit.MILLISECONDS)
        dialog.dismiss()
        ShadowLooper.idleMainLooper()
        ad.destroy()
    }

    @Test
    fun bannerInterstitialAndRewardedLoadAndShowWithTheConsentAndTheStoredIabStrings() {
        val host = NetworkHost(ConsentInformation(hasUserConsent = true, doNotSell = true))
        // Stored before any load so the adapter can hand these strings to Tappx along with the
        // consent given to NetworkHost.
        host.app.getSharedPreferences("${host.app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", "CQ-tc-string").putString("IABUSPrivacy_String", "1YYN").commit()

        val banner = (host.load(host.instance("tappx-banner"), BannerLoadableFactory(Banner.Size.Phone)) as AdapterLoadResult.Success)
            .adapter as BannerAdapter
        val bannerEvents = ShowEvents()
        banner.showListener = bannerEvents
        // The banner is tapped without being attached to the screen, and its events list holds
        // only "clicked".
        banner.view!!.performClick()
        // The banner's view is a TextView whose text is checked below.
        val creative = (banner.view as TextView).text.toString()
        banner.destroy()
        val interstitialEvents = ShowEvents()
        showAndClose((host.load(host.instance("tappx-interstitial"), InterstitialLoadableFactory()) as AdapterLoadResult.Success)
            .adapter as RewardedAdapter, host, interstitialEvents)
        val rewardedEvents = ShowEvents()
        showAndClose((host.load(host.instance("tappx-rewarded"), RewardedLoadableFactory()) as AdapterLoadResult.Success)
            .adapter as RewardedAdapter, host, rewardedEvents)

        assertEquals(listOf("clicked"), bannerEvents.list)
        assertEquals("Test ad", creative)
        assertEquals(listOf("showed", "clicked", "dismissed"), interstitialEvents.list)
        assertEquals(listOf("showed", "clicked", "reward", "dismissed"), rewardedEvents.list)
        val privacy = Tappx.getPrivacyManager(host.app)
        // The consent flag and both stored strings must appear unchanged on Tappx's privacy
        // manager.
        assertEquals(listOf(true, "CQ-tc-string", "1YYN"), listOf(privacy.personalInfoConsent, privacy.gdprConsent, privacy.usPrivacy))
    }

    @Test
    fun failedLoadsAndAFailedPlaybackReportTheirErrors() {
        val host = NetworkHost(ConsentInformation(hasUserConsent = false, doNotSell = false))
        // The rewarded ad loads while the ad unit still fills; the failure set right after makes
        // its later show fail.
        val rewarded = (host.load(host.instance("tappx-rewarded"), RewardedLoadableFactory()) as AdapterLoadResult.Success)
            .adapter as RewardedAdapter
        // From here on, the ad unit answers NO_FILL until fillAgain runs.
        TappxStandIn.failAdUnit("tappx-app-1", TappxAdError.NO_FILL)
        val events = ShowEvents()
        rewarded.showListener = events
        rewarded.show(host.activity)
        ShadowLooper.idleMainLooper()
        rewarded.destroy()
        // Each ad type, loaded again while the ad unit returns no fill, maps the same SDK error to
        // a RequestFailed, though with a different error code in each case.
        val errors = listOf(
            BannerLoadableFactory(Banner.Size.Mrec) to "tappx-banner",
            InterstitialLoadableFactory() to "tappx-interstitial",
            RewardedLoadableFactory() to "tappx-rewarded",
        ).map { (factory, placement) -> (host.load(host.instance(placement), factory) as AdapterLoadResult.Failure).adapterLoadError }
        // The banner instance without app_key fails with InvalidConfiguration, even when loaded
        // with the interstitial factory.
        val missingKey = host.load(host.instance("tappx-banner") { getJSONObject("params").remove("app_key") }, InterstitialLoadableFactory())

        // The failed show reaches the show listener as AdapterShowError.ShowFailed and is the only
        // event.
        assertEquals(listOf<Any>(AdapterShowError.ShowFailed()), events.list)
        assertEquals(
            listOf(
                AdapterLoadError.RequestFailed(0, "NO_FILL"),
                AdapterLoadError.RequestFailed(null, "NO_FILL"),
                AdapterLoadError.RequestFailed(reason = "NO_FILL"),
            ),
            errors,
        )
        assertEquals(AdapterLoadError.InvalidConfiguration, (missingKey as AdapterLoadResult.Failure).adapterLoadError)
        val privacy = Tappx.getPrivacyManager(host.app)
        // No strings are stored in this test, so the personal-info consent follows the
        // hasUserConsent = false given to NetworkHost.
        assertEquals(listOf(false, "1-N-"), listOf(privacy.personalInfoConsent, privacy.usPrivacy))
    }
}
