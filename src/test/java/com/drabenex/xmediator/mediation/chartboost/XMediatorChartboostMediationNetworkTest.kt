/*
 * Runs the whole SDK with ChartboostStandIn recording each call, loading the "chartboost-rewarded"
 * placement through Rewarded and showing it with showFullscreen. load registers the shared Events
 * listener and waits for any new event, and the call log is cleared before each test. The first
 * test checks the order of events and the exact calls into Chartboost, consent included; the
 * second makes start, cache and show fail in turn.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.ChartboostStandIn
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.mediation.instanceError
import com.drabenex.xmediator.mediation.showFullscreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chartboost's rewarded ads as the core serves them from the backend stand-in's Chartboost instance. */
@RunWith(RobolectricTestRunner::class)
class XMediatorChartboostMediationNetworkTest {
    private val backend = SdkHost.backend()
    private val activity = SdkHost.activity().get()
    private val events = Events()

    /**
     * Counts the events before loading, so waiting for any new one works even when earlier events
     * remain in the list.
     */
    private fun load() = Rewarded.create(activity, "chartboost-rewarded").apply {
        val told = events.list.size
        listener = events
        load()
        until { events.list.size > told }
    }

    /**
     * ChartboostStandIn.calls is shared by every test, so it is cleared before each.
     */
    @Before
    fun forgetCalls() = ChartboostStandIn.calls.clear()

    @Test
    fun aRewardedAdStartsChartboostWithTheConsentThenCachesShowsRewardsAndCloses() {
        // Set before initialize; it reaches Chartboost as "consent gdpr 1" and "consent ccpa
        // opt_in_sale".
        XMediatorSdk.setConsentInformation(ConsentInformation(hasUserConsent = true, doNotSell = false))
        SdkHost.initialize(activity)
        val rewarded = load()
        assertTrue(rewarded.isReady())
        showFullscreen(events, ChartboostStandIn.VIDEO_MILLIS) { rewarded.show(activity) }
        rewarded.destroy()

        assertEquals(listOf("loaded", "showed", "impression Chartboost", "clicked", "reward", "dismissed"), events.list)
        val consent = listOf("consent gdpr 1", "consent ccpa opt_in_sale")
        // The consent pair is passed before start and again before cache; start carries the app id
        // and is followed by the integration logging level.
        assertEquals(consent + listOf("start chartboost-app-1", "logging INTEGRATION") + consent + listOf("cache Rewarded", "show Rewarded"),
            ChartboostStandIn.calls)
    }

    @Test
    fun aFailedStartOrCacheFailsTheLoadAndAFailedShowIsReported() {
        SdkHost.initialize(activity)
        // Failures are switched by key: the app id fails the start, "Rewarded" fails the cache and
        // the show.
        ChartboostStandIn.fail("chartboost-app-1", true)
        load()
        // A failed start fails the load with the message of its only instance.
        assertEquals("Initialization failed.", events.failed.instanceError)
        ChartboostStandIn.fail("chartboost-app-1", false)
        ChartboostStandIn.fail("Rewarded", true)
        load()
        // A failed cache fails the load with Chartboost's reason in the message.
        assertEquals("Load failed. Reason: NO_AD_FOUND.", events.failed.instanceError)
        ChartboostStandIn.fail("Rewarded", false)
        // Cleared so only the third load's and the show's events are checked.
        events.list.clear()
        val rewarded = load()
        val told = events.list.size
        // Switched on after the load succeeded, so only the show fails.
        ChartboostStandIn.fail("Rewarded", true)
        rewarded.show(activity)
        until { events.list.size > told }
        ChartboostStandIn.fail("Rewarded", false)

        // The show failure is reported after "loaded", with the adapter's error name in its
        // message.
        assertEquals(listOf("loaded", "failed to show: Show failed. Adapter error name INTERNAL."), events.list)
    }
}
