/*
 * Drives Interstitial and Rewarded ads through their public API inside Robolectric, against a
 * MediationBackendServer that the SDK calls over HTTP. Each test checks two things: the listener
 * callbacks that Events records, and the request bodies the server received, read back through
 * backend.bodies(path). Nothing runs by itself. Work happens only while SdkHost.until moves the
 * main looper clock, so every wait is written as a condition to poll. loadAndShow holds the
 * sequence both ad types share, so the two tests differ only in their expected events and backend
 * reports.
 */
package com.drabenex.xmediator.core.api

import android.os.SystemClock
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.SdkHost.until
import com.vungle.warren.VungleStandIn
import server.MediationBackendServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Interstitial and Rewarded as an app uses them, served by Vungle through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    /**
     * A new server configured with DEFAULT_CONFIG for each test instance, unless a test
     * reconfigures it before initializing.
     */
    private val backend = SdkHost.backend()
    private val controller = SdkHost.activity()
    private val activity: android.app.Activity = controller.get()
    /**
     * Assertions compare the whole recorded list, so any extra, missing or reordered callback
     * fails the test.
     */
    private val events = Events()

    /** Loads, checks it is ready, shows, taps the ad, lets the video run, closes it and lets it go. */
    private fun loadAndShow(isReady: () -> Boolean, load: () -> Unit, show: () -> Unit, destroy: () -> Unit) {
        load()
        // events.loaded is set only by onLoaded, so a load failure makes until throw "timed out"
        // after a minute of looper time.
        until { events.loaded != null }
        assertTrue(isReady())
        show()
        // The ad is shown as a Dialog, so once the impression is recorded
        // ShadowDialog.getLatestDialog returns it.
        until { "impression Vungle" in events.list }
        val ad = ShadowDialog.getLatestDialog()
        // Clicking the first child of the dialog's content view produces the "clicked" event,
        // which the tests expect between the impression and the dismissal.
        ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        val shown = SystemClock.uptimeMillis()
        // The dismissal waits until the looper clock passes VungleStandIn.VIDEO_MILLIS. The
        // rewarded test expects "reward" before "dismissed", so the reward has to arrive during
        // this wait.
        until { SystemClock.uptimeMillis() > shown + VungleStandIn.VIDEO_MILLIS }
        ad.dismiss()
        until { "dismissed" in events.list }
        // After dismissal the same object is no longer ready, so a second show would need a new
        // load.
        assertFalse(isReady())
        destroy()
    }

    @Test
    fun anInterstitialLoadsShowsAndTellsTheAppAndTheBackend() {
        SdkHost.initialize(activity)
        val interstitial = Interstitial.create(activity, "interstitial")
        interstitial.listener = events
        loadAndShow(interstitial::isReady, { interstitial.load() }, { interstitial.show(activity) }, interstitial::destroy)

        // There is no "reward" here, which shows that an interstitial never calls onEarnedReward.
        assertEquals(listOf("loaded", "showed", "impression Vungle", "clicked", "dismissed"), events.list)
        // The click report is posted after the callbacks, so the test waits for it before reading
        // the other endpoints.
        until { backend.bodies("xmediator/waterfall/click").isNotEmpty() }
        assertEquals("interstitial", backend.bodies("xmediator/waterfall/impression").single().getString("placement_id"))
        // A single matched-request means one waterfall answer was matched to this load.
        assertEquals(1, backend.bodies("xmediator/waterfall/matched-request").size)
    }

    @Test
    fun aRewardedAdAlsoGivesItsReward() {
        SdkHost.initialize(activity)
        val rewarded = Rewarded.create(activity, "rewarded")
        rewarded.listener = events
        loadAndShow(rewarded::isReady, { rewarded.load() }, { rewarded.show(activity) }, rewarded::destroy)

        assertEquals(listOf("loaded", "showed", "impression Vungle", "clicked", "reward", "dismissed"), events.list)
        // The earned-reward report arrives asynchronously, so the test waits for it before
        // asserting on its single body.
        until { backend.bodies("xmediator/waterfall/earned-reward").isNotEmpty() }
        assertEquals("rewarded", backend.bodies("xmediator/waterfall/earned-reward").single().getString("ad_type"))
    }

    @Test
    fun theBufferPreloadsServesAndRetriesAFailedPlacementWithBackoff() {
        // Copies the interstitial placement's first instance under a new "buffered" placement,
        // with placement_id set to BUFFERED-1. "empty" gets no placement entry, and the test
        // expects its requests to keep repeating.
        val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
        val instance = config.getJSONObject("placements").getJSONObject("interstitial").getJSONArray("instances").getJSONObject(0)
        config.getJSONObject("placements").put("buffered", JSONObject().put("instances", JSONArray().put(instance.put("params",
            instance.getJSONObject("params").put("placement_id", "BUFFERED-1")))))
        // Both buffer placements set lazy_load to false, so they are requested during init without
        // any load call. Retries start after 1000 ms with base 2.
        config.getJSONObject("init").put("buffer", JSONObject("""{"placements": [
            {"ad_type": "interstitial", "placement_id": "buffered", "lazy_load": false, "buffer_size": 1, "priority": 1},
            {"ad_type": "rewarded", "placement_id": "empty", "lazy_load": false, "buffer_size": 1, "priority": 2}],
            "concurrency": {"parallelism": 2}, "retry": {"initial_delay": 1000, "limit": 2, "base": 2}}"""))
        backend.configure(config.toString())
        SdkHost.initialize(activity)
        // Counts the waterfall requests the server saw for one placement id.
        fun requests(placementId: String) = backend.bodies("xmediator/waterfall").count { it.getString("placement_id") == placementId }
        val times = mutableListOf<Long>()
        // Records the uptime each time the count of "empty" requests grows. times[0] is the first
        // request, and the wait ends at the fourth.
        until { requests("empty").also { if (it > times.size) times += SystemClock.uptimeMillis() } == 4 }

        // The "buffered" placement is requested once at init and is not retried while "empty"
        // keeps failing.
        assertEquals(1, requests("buffered"))
        // Rounds each gap to whole seconds: (b - a + 100) / 1000 * 1000. For example, 1950 ms
        // becomes 2000 and 4030 ms becomes 4000, so the gaps double: 1000, 2000, 4000.
        assertEquals(listOf(1000L, 2000L, 4000L), times.zipWithNext { a, b -> (b - a + 100) / 1000 * 1000 })
        val interstitial = Interstitial.create(activity, "buffered")
        interstitial.listener = events
        interstitial.load()
        // The load is answered from the buffer, and handing out the buffered ad triggers a second
        // "buffered" request to refill it.
        until { events.loaded != null && requests("buffered") == 2 }
        // Only "loaded" appears: no callback reports a failure while the ad comes from the buffer.
        assertEquals(listOf("loaded"), events.list)
        interstitial.destroy()
    }

    @Test
    fun misuseIsReportedAsTheStateMachineSays() {
        SdkHost.initialize(activity)
        val interstitial = Interstitial.create(activity, "interstitial")
        interstitial.listener = events
        // Nothing calls until between these calls, so the load never completes. Only the immediate
        // refusals reach the listener.
        interstitial.show(activity)
        interstitial.load()
        interstitial.show(activity)
        interstitial.destroy()
        interstitial.load()

        // Each refusal, in call order: show before any load, show during the load, and load after
        // destroy. The load itself and destroy produce no event.
        assertEquals(listOf("failed to show: Not requested.", "failed to show: Loading.", "failed to load: Already used."), events.list)
    }
}
