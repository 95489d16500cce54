/*
 * Tests the Vungle fullscreen adapter through its load, show and reward listeners, all recording
 * into one list so the order of callbacks can be asserted. The test first starts Vungle and plays
 * a rewarded placement to its end, including a click and a dismiss. It then sets failure codes
 * with VungleStandIn.fail on another placement and checks which error objects reach the list. Each
 * fail code is set just before the call it should affect and set back to 0 afterwards, so the next
 * step starts from a clean state.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.VungleStandIn
import com.vungle.warren.error.VungleException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VungleFullscreenAdapterTest {

    /**
     * setup() drives the activity to resumed, so show has a live activity to present the ad dialog
     * from.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Plain callbacks add strings, while failures add the error objects themselves, so the final
     * assertion also checks the error codes and messages.
     */
    private val events = mutableListOf<Any>()
    /**
     * One object implements all three listener interfaces, so load, show and reward callbacks land
     * in a single ordered list.
     */
    private val listener = object : LoadableListener, AdapterShowListener, RewardListener {
        override fun onLoaded(creativeId: String?) { events += "loaded" }
        override fun onFailedToLoad(error: AdapterLoadError) { events += error }
        override fun onShowed() { events += "showed" }
        override fun onFailedToShow(adapterShowError: AdapterShowError) { events += adapterShowError }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onNetworkImpression() { events += "impression" }
        override fun onEarnReward() { events += "reward" }
    }

    /** The adapter as the network makes it from an instance's params, with the core's listeners. */
    private fun adapter(placementId: String) =
        VungleFullscreenAdapter(VungleLoadParams.createFrom(mapOf("placement_id" to placementId))!!).apply {
            // The listeners are attached inside apply, before the caller gets the adapter, so they
            // are in place before any load.
            loadListener = listener
            showListener = listener
            rewardListener = listener
        }

    @Test
    fun aLoadedAdPlaysToItsRewardAndFailedLoadsAndShowsAreReported() {
        // The init callbacks do nothing; the looper idling after load is what lets the load
        // complete.
        Vungle.init("app-1", RuntimeEnvironment.getApplication(), object : InitCallback {
            override fun onSuccess() = Unit
            override fun onError(exception: VungleException) = Unit
            override fun onAutoCacheAdAvailable(placementId: String?) = Unit
        }, VungleSettings.Builder().build())
        val rewarded = adapter("TEST-REWARDED")
        rewarded.load()
        // Idling runs the posted load result, which is what makes isReady true.
        ShadowLooper.idleMainLooper()
        assertTrue(rewarded.isReady())
        rewarded.show(activity)
        // The clock is moved by VungleStandIn.VIDEO_MILLIS so the video reaches its end; this is
        // why "reward" comes before "clicked" in the list.
        ShadowLooper.idleMainLooper(VungleStandIn.VIDEO_MILLIS, TimeUnit.MILLISECONDS)
        val ad = ShadowDialog.getLatestDialog()
        (ad.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0).performClick()
        ad.dismiss()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("loaded", "showed", "impression", "reward", "clicked", "dismissed"), events)
        // A played ad is used up, so the adapter is no longer ready.
        assertFalse(rewarded.isReady())

        events.clear()
        // With code 1, the next load yields RequestFailed(1, "failed on request: TEST-FAILING").
        VungleStandIn.fail("TEST-FAILING", 1)
        val failing = adapter("TEST-FAILING").apply { load() }
        ShadowLooper.idleMainLooper()
        adapter("TEST-FAILING").load() // a failed load holds its placement until it is destroyed
        // Destroying the failed adapter frees the placement, so the next adapter can load it.
        failing.destroy()
        VungleStandIn.fail("TEST-FAILING", 0)
        val shown = adapter("TEST-FAILING").apply { load() }
        ShadowLooper.idleMainLooper()
        // The code is set after the load succeeded, so only the show fails, with ShowFailed(4,
        // ...).
        VungleStandIn.fail("TEST-FAILING", 4)
        shown.show(activity)
        ShadowLooper.idleMainLooper()
        // The code is cleared so that later calls on this placement succeed again.
        VungleStandIn.fail("TEST-FAILING", 0)
        assertEquals(
            listOf(
                AdapterLoadError.RequestFailed(1, "failed on request: TEST-FAILING"),
                AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"),
                "loaded",
                AdapterShowError.ShowFailed(4, "failed on request: TEST-FAILING"),
            ),
            events,
        )
    }
}
