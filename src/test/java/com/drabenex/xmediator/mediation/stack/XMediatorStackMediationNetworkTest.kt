/*
 * Checks Stack interstitial and rewarded ads served through the public API over BidMachineStandIn.
 * The first test runs a clean load and show of each, with the exact order of SDK calls. The second
 * runs a failed load and a rewarded ad that expires before it is shown. BidMachineStandIn's calls
 * are cleared before every test, and its failure code is set back to 0 after use.
 */
package com.drabenex.xmediator.mediation.stack

import android.os.Looper
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.mediation.instanceError
import com.drabenex.xmediator.mediation.showFullscreen
import io.bidmachine.BidMachineStandIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stack (BidMachine) interstitial and rewarded ads as the core serves them from the backend stand-in's Stack instances. */
@RunWith(RobolectricTestRunner::class)
class XMediatorStackMediationNetworkTest {
    private val backend = SdkHost.backend()
    private val activity = SdkHost.activity().get()

    @Before
    fun forgetCalls() = BidMachineStandIn.calls.clear()

    @Test
    fun interstitialAndRewardedAdsLoadShowAndTellTheirImpressionClickRewardAndDismissal() {
        SdkHost.initialize(activity)
        val interstitialEvents = Events()
        // Waiting for loaded before showFullscreen keeps show from running on an ad that is not
        // yet ready.
        val interstitial = Interstitial.create(activity, "stack-interstitial").apply { listener = interstitialEvents; load() }
        until { interstitialEvents.loaded != null }
        showFullscreen(interstitialEvents, BidMachineStandIn.VIDEO_MILLIS) { interstitial.show(activity) }
        interstitial.destroy()
        val rewardedEvents = Events()
        val rewarded = Rewarded.create(activity, "stack-rewarded").apply { listener = rewardedEvents; load() }
        until { rewardedEvents.loaded != null }
        showFullscreen(rewardedEvents, BidMachineStandIn.VIDEO_MILLIS) { rewarded.show(activity) }
        rewarded.destroy()

        assertEquals(listOf("loaded", "showed", "impression Stack", "clicked", "dismissed"), interstitialEvents.list)
        assertEquals(listOf("loaded", "showed", "impression Stack", "clicked", "reward", "dismissed"), rewardedEvents.list)
        // The creative id the SDK gives for the rewarded instance is passed through to the app's
        // load result.
        assertEquals("creative-STACK-REWARDED-1", rewardedEvents.loaded!!.successResultOrNull()!!.creativeId)
        // For each ad, the SDK sees load, show, then the request destroyed before the ad itself.
        assertEquals(
            listOf("initialize stack-source-1", "load interstitial STACK-INTERSTITIAL-1", "show interstitial",
                "destroy request STACK-INTERSTITIAL-1", "destroy interstitial", "load rewarded STACK-REWARDED-1", "show rewarded",
                "destroy request STACK-REWARDED-1", "destroy rewarded"),
            BidMachineStandIn.calls,
        )
    }

    @Test
    fun aFailedLoadAndAnAdThatExpiredBeforeItsShowAreReported() {
        SdkHost.initialize(activity)
        val events = Events()
        // Code 7 makes the interstitial load fail; the resulting message reaches the app through
        // failed.
        BidMachineStandIn.fail("STACK-INTERSTITIAL-1", 7)
        Interstitial.create(activity, "stack-interstitial").apply { listener = events; load() }
        until { events.failed != null }
        BidMachineStandIn.fail("STACK-INTERSTITIAL-1", 0)
        // Cleared so the list holds only the rewarded ad's events.
        events.list.clear()
        val rewarded = Rewarded.create(activity, "stack-rewarded").apply { listener = events; load() }
        until { events.loaded != null }
        // Advances the main looper's clock by EXPIRY_MILLIS so the loaded ad expires without the
        // test sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BidMachineStandIn.EXPIRY_MILLIS))
        assertFalse(rewarded.isReady())
        // Showing the expired ad fails with code 102; the wait for two events covers "loaded" and
        // that failure.
        rewarded.show(activity)
        until { events.list.size == 2 }
        rewarded.destroy()

        assertEquals("Load failed. Adapter code 7. Adapter error name failed on request: STACK-INTERSTITIAL-1.", events.failed.instanceError)
        assertEquals(listOf("loaded", "failed to show: Show failed. Adapter code 102. Adapter error name no loaded rewarded."), events.list)
    }
}
