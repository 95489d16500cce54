/*
 * End-to-end checks of XMediatorSdk initialization, consent and user properties, banner loading,
 * refresh and backoff, session renewal and StrictMode logging. Each test runs against a new
 * MediationBackendServer and a Robolectric activity. The requests the SDK makes are read back
 * through backend.bodies. Timing checks depend on SdkHost.until moving the looper clock 10 ms per
 * step while the server answers in real time.
 */
package com.drabenex.xmediator.core.api

import android.os.Looper
import android.os.StrictMode
import android.os.SystemClock
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.vungle.warren.VungleStandIn
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import server.MediationBackendServer

/** XMediatorSdk and Banner as an app uses them, against the backend stand-in and Vungle. */
@RunWith(RobolectricTestRunner::class)
class XMediatorSdkTest {
    private val backend = SdkHost.backend()
    private val controller = SdkHost.activity()
    private val activity: android.app.Activity = controller.get()
    private val events = Events()

    /**
     * Returns the most recent waterfall body for the placement, so it reflects the latest load. It
     * throws NoSuchElementException if there was none.
     */
    private fun waterfallRequest(placementId: String) =
        backend.bodies("xmediator/waterfall").last { it.getString("placement_id") == placementId }

    @Test
    fun initializationAsksTheBackendStoresTheTogglesAndStartsThePartners() {
        val (result, mediation) = SdkHost.initialize(activity)

        assertEquals(InitResult.Success, result)
        // Both partners initialized successfully and are reported in this order.
        assertEquals(MediationResult(listOf(NetworkInitResult.Success("Vungle"), NetworkInitResult.Success("Mintegral"))), mediation)
        // Toggles from the init answer are stored in XMediatorToggles.all.
        assertTrue("xmediator_x3m_remote_logging_enabled" in XMediatorToggles.all)
        assertTrue(VungleStandIn.calls.any { it.startsWith("init vungle-app-1") })
        // The app key passed to initialize is sent in the init request's app object.
        assertEquals("app-key", backend.bodies("xmediator/init").single().getJSONObject("app").getString("app_key"))

        val host = HostSupplier.host
        // Points the SDK at a loopback port where the test expects no server. The finally block
        // restores the global HostSupplier.host, so later tests reach the real server.
        HostSupplier.host = "http://127.0.0.1:1/"
        try {
            // SdkHost.initialize returns as soon as init fails, without waiting for a mediation
            // result.
            assertTrue(SdkHost.initialize(activity, "other-key").first is InitResult.Failure)
        } finally {
            HostSupplier.host = host
        }
    }

    @Test
    fun consentAndUserPropertiesGoWithTheNextWaterfallRequest() {
        // Consent and user properties are set before initialize, and the wait below checks that
        // they have been applied.
        XMediatorSdk.setConsentInformation(ConsentInformation(hasUserConsent = false, doNotSell = true))
        XMediatorSdk.setUserProperties(UserProperties("user-7", CustomProperties(mapOf("level" to "3"))))
        SdkHost.initialize(activity)
        until { XMediatorSdk.consentInformation.doNotSell == true }
        val interstitial = Interstitial.create(activity, "interstitial").apply { listener = events; load() }
        until { events.loaded != null }
        interstitial.destroy()

        val request = waterfallRequest("interstitial")
        // The comparison is of strings, so both the key order and the values must match.
        assertEquals("""{"has_user_consent":false,"do_not_sell":true}""", request.getJSONObject("consent").toString())
        // The custom properties are flattened next to app_user_id instead of being nested.
        assertEquals("""{"app_user_id":"user-7","level":"3"}""", request.getJSONObject("user_properties").toString())
    }

    @Test
    fun aBannerLoadsIsSeenRefreshesAndRetriesWithBackoffAfterAFailure() {
        SdkHost.initialize(activity)
        val banner = Banner.create(activity, "banner", Banner.Size.Phone)
        banner.listener = events
        // The banner view must be on screen for the impression to be reported and for the refresh
        // to run.
        activity.setContentView(banner.view)
        banner.load()
        until { events.loaded != null }
        // times[0] is when the first ad loaded, and the gaps that follow are measured from it.
        val times = mutableListOf(SystemClock.uptimeMillis())
        until { backend.bodies("xmediator/waterfall/impression").isNotEmpty() }

        // From here on the server answers banner requests with HTTP 500.
        backend.fail("banner", 500)
        // Four waterfall requests means the first load, the refresh 30 s later, and retries after
        // 10 s and then 20 s.
        until { backend.bodies("xmediator/waterfall").size.also { if (it > times.size) times += SystemClock.uptimeMillis() } == 4 }
        banner.destroy()

        // The looper clock runs on while the backend answers in real time: allow a second of drift.
        times.zipWithNext { a, b -> b - a }.zip(listOf(30_000L, 10_000L, 20_000L)).forEach { (gap, expected) ->
            assertTrue("$gap ms for $expected ms", gap in expected - 500..expected + 1_500)
        }
        // Only two failures are expected because banner.destroy runs as soon as the fourth request
        // is seen.
        val failed = "failed to load: Request failed. Http error: 500 - null"
        assertEquals(listOf("loaded", "showed", "impression Vungle", failed, failed), events.list)
    }

    @Test
    fun aBannerLoadedAgainFillsWithANewAd() {
        SdkHost.initialize(activity)
        // Clearing the recorded calls makes the count below cover only this banner's loads.
        VungleStandIn.calls.clear()
        val banner = Banner.create(activity, "banner", Banner.Size.Phone).apply { listener = events; load() }
        until { events.loaded != null }
        banner.load()
        until { events.list.count { it == "loaded" } == 2 }
        banner.destroy()
        // Two loadBanner calls show that a second load fetches a new ad instead of reusing the
        // first.
        assertEquals(2, VungleStandIn.calls.count { it.startsWith("loadBanner") })
    }

    @Test
    fun aNewSessionStartsAfterThirtyMinutesInTheBackground() {
        SdkHost.initialize(activity)
        // Idling after stop lets the lifecycle callbacks run before the clock jumps 31 minutes.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowSystemClock.advanceBy(31, TimeUnit.MINUTES)
        controller.start().resume()
        val interstitial = Interstitial.create(activity, "interstitial").apply { listener = events; load() }
        until { events.loaded != null }
        interstitial.destroy()

        // There is exactly one init body, so the new session does not initialize the SDK again,
        // yet the waterfall request carries a different session id.
        val initSession = backend.bodies("xmediator/init").single().getString("session_id")
        assertNotEquals(initSession, waterfallRequest("interstitial").getString("session_id"))
    }

    @Test
    fun strictModeViolationsAreLoggedWhenTheToggleIsOn() {
        val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
        // put returns the init object, so the toggle is appended to that object's own toggles
        // array.
        config.getJSONObject("init").put("enable_local_logs", true)
            .getJSONArray("toggles").put("xmediator_detect_strict_mode_violations_enabled")
        backend.configure(config.toString())
        SdkHost.initialize(activity)
        try {
            // This slow call is a thread policy violation, which the SDK logs under the XMediator
            // tag once the toggle is on.
            StrictMode.noteSlowCall("slow call")
            until { ShadowLog.getLogsForTag("XMediator").any { "Thread policy violation" in it.msg } }
        } finally {
            // Resets both policies so that detection does not leak into later tests in the same
            // process.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        }
    }
}
