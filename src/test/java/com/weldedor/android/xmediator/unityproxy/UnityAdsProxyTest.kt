/*
 * Drives the engine-facing proxies under Robolectric against a local mediation backend, wrapping
 * each call in SdkHost.fromEngine and waiting with until for the callbacks an Engine records. The
 * backend config gets placements of the test's own, and start() is the shared first step that
 * starts the core and waits for its init callback. Each test asserts on the order of recorded
 * events, on backend request bodies and counts, and on banner views and activities. playThrough
 * runs one full-screen ad through load, show, click, close and its automatic reload. Engine keeps
 * each event with its thread, so a test can check where callbacks arrived.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.fromEngine
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.vungle.warren.VungleStandIn
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.domain.context.MediationActivity
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import com.weldedor.android.xmediator.unityproxy.fullscreen.InterstitialAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityFullScreenListener
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.MediationBackendServer

/** The second engine proxy, over the placement-keyed API, called as the engine's scripts call it. */
@RunWith(RobolectricTestRunner::class)
class UnityAdsProxyTest {
    // Placements of this test's own, each with one Vungle instance on a placement of its own: the API keeps its ads
    // for the process (the rewarded test shows any placement's ad, so it has the only rewarded one).
    private val backend = SdkHost.backend(JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText()).apply {
        val placements = getJSONObject("placements")
        for ((name, from) in listOf("e2-banner" to "banner", "e2-interstitial" to "interstitial", "e2-rewarded" to "rewarded",
            "e2-late" to "interstitial", "e2-retry" to "interstitial", "e2-top" to "banner", "e2-bottom" to "banner",
            "e2-early" to "interstitial")) {
            // Parsing the instance's text gives a separate copy, so setting placement_id on it
            // leaves the template and the other copies unchanged.
            val vungle = JSONObject(placements.getJSONObject(from).getJSONArray("instances").getJSONObject(0).toString())
            vungle.getJSONObject("params").put("placement_id", name)
            placements.put(name, JSONObject().put("instances", JSONArray().put(vungle)))
        }
    }.toString())
    /**
     * Kept apart from the activity so a test can take that activity through pause, stop and
     * destroy.
     */
    private val controller: ActivityController<Activity> = SdkHost.activity()
    private val activity: Activity = controller.get()
    private val engine = Engine()

    /**
     * Every test that needs a started core calls this first, so later steps never race the start.
     */
    private fun start() {
        fromEngine { XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "app-key", InitSettingsDto(), engine) }
        until { "init Success" in engine.events }
    }

    @Test
    fun theStartKeepsConsentAndUserPropertiesAndTheFirstProxyFindsTheCoreStarted() {
        // These are set before any start, so the user id has to reach the body of the single init
        // request, and the consent must still read back afterwards.
        fromEngine {
            XMediatorAdsProxy.setConsentInformation(ConsentInformationDto(hasUserConsent = false, doNotSell = true))
            XMediatorAdsProxy.setUserProperties(UserPropertiesDto("user-28", null))
            XMediatorAdsProxy.openDebuggerSuite(activity)
        }
        // Both proxies start the core at once, then the second one again once it is started.
        fromEngine {
            XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "app-key", InitSettingsDto(), engine)
            XMediatorSdkProxy.initialize(activity, "2022.3.1f1", "app-key", InitSettingsDto(), engine, engine)
        }
        // Each proxy answers with its own callback, yet the assert below finds only one init
        // request at the backend.
        until { engine.events.count { it == "init Success" } == 2 }
        // A start after the core is up still answers with Success and sends no second init
        // request.
        start()
        until { engine.events.count { it == "init Success" } == 3 }

        assertEquals(1, backend.bodies("xmediator/init").size)
        assertEquals("""{"app_user_id":"user-28"}""", backend.bodies("xmediator/init")[0].getJSONObject("user_properties").toString())
        val consent = fromEngine { XMediatorAdsProxy.getConsentInformation() }!!
        assertEquals(false to true, consent.hasUserConsent to consent.doNotSell)
        // openDebuggerSuite starts the debugging suite from the activity it is given, which the
        // shadow records as the next started activity.
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aBannerByPlacementSitsWhereTheEngineSaysOnlyWhileShown() {
        start()
        fromEngine {
            BannerAdsProxy.addListener(engine)
            BannerAdsProxy.create(activity, "e2-banner", 0, 20, 40)
            // This second create for the same placement takes other arguments, but the asserts
            // below still find the first create's layout at 20 and 40.
            BannerAdsProxy.create(activity, "e2-banner", 0, 1)
            BannerAdsProxy.load("e2-banner")
        }
        // The view exists and sits in the content frame right after create, before any load has
        // finished.
        val view = XMediatorAds.getBanner().getView("e2-banner")!!
        assertEquals(activity.findViewById<ViewGroup>(android.R.id.content), view.parent)
        assertEquals(View.GONE, view.visibility)
        // Margins are in pixels: positions given in dp are scaled by the system density, so 20 at
        // density 2 gives a left margin of 40.
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        val params = { view.layoutParams as FrameLayout.LayoutParams }
        assertEquals(Gravity.TOP or Gravity.LEFT, params().gravity)
        assertEquals((20 * density).toInt() to (40 * density).toInt(), params().leftMargin to params().topMargin)
        // The layout is checked before the load completes, so it is set at create time, not on
        // load.
        until { "loaded e2-banner" in engine.events }

        fromEngine { BannerAdsProxy.show("e2-banner") }
        assertEquals(View.VISIBLE, view.visibility)
        fromEngine { BannerAdsProxy.hide("e2-banner") }
        assertEquals(View.GONE, view.visibility)
        // Position 1 puts the banner at bottom centre, and setPosition with 0 moves it to top
        // centre without hiding it.
        fromEngine { BannerAdsProxy.show("e2-banner", 1) }
        assertEquals(View.VISIBLE to (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL), view.visibility to params().gravity)
        fromEngine { BannerAdsProxy.setPosition("e2-banner", 0) }
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params().gravity)
    }

    @Test
    fun twoBannersShownLetTheMainThreadSettle() {
        start()
        fromEngine {
            BannerAdsProxy.addListener(engine)
            BannerAdsProxy.create(activity, "e2-top", 0, 0); BannerAdsProxy.create(activity, "e2-bottom", 0, 1)
            BannerAdsProxy.load("e2-top"); BannerAdsProxy.load("e2-bottom")
        }
        until { "loaded e2-top" in engine.events && "loaded e2-bottom" in engine.events }
        fromEngine { BannerAdsProxy.show("e2-top"); BannerAdsProxy.show("e2-bottom") } // idles the main looper

        val views = listOf("e2-top", "e2-bottom").map { XMediatorAds.getBanner().getView(it)!! }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), views.map { it.visibility })
    }

    /** Loads the placement, shows its ad, taps it and closes it after the video, then waits for the next ad. */
    private fun playThrough(placement: String, load: () -> Unit, isReady: () -> Boolean, isReadyAt: (String) -> Boolean, show: () -> Unit) {
        start()
        fromEngine(load)
        until { "loaded $placement" in engine.events }
        // Readiness is asked both without a placement and for this placement, and an unknown
        // placement must report not ready.
        assertTrue(fromEngine(isReady) && fromEngine { isReadyAt(placement) })
        assertFalse(fromEngine { isReadyAt("none") })
        fromEngine(show)
        until { "impression $placement Vungle" in engine.events }
        // The latest dialog is the one this show opened; clicking the first child of its content
        // is the tap that the engine receives as clicked.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // The wait is timed from the tap, so the dialog stays open for at least VIDEO_MILLIS
        // before it is closed.
        val shown = SystemClock.uptimeMillis()
        until { SystemClock.uptimeMillis() > shown + VungleStandIn.VIDEO_MILLIS }
        ShadowDialog.getLatestDialog().dismiss()
        // The first loaded event came from the initial load; the second comes from the reload
        // after the dismissal.
        until { engine.events.count { it == "loaded $placement" } == 2 }
        assertTrue(fromEngine { isReadyAt(placement) })
    }

    @Test
    fun anInterstitialByPlacementTellsEachEventAndIsLoadedAgainOnceShown() {
        playThrough("e2-interstitial", { InterstitialAdsProxy.addListener(engine); InterstitialAdsProxy.load("e2-interstitial") },
            InterstitialAdsProxy::isReady, InterstitialAdsProxy::isReady, { InterstitialAdsProxy.show("e2-interstitial", activity) })
        // A show for a placement that was never loaded fails with the NotRequested type and makes
        // no other event.
        fromEngine { InterstitialAdsProxy.show("none", activity) }
        until { engine.events.last().startsWith("failed to show") }

        // This list fixes the exact order, with the reload arriving only after dismissed.
        assertEquals(listOf("init Success", "loaded e2-interstitial", "showed e2-interstitial", "impression e2-interstitial Vungle",
            "clicked e2-interstitial", "dismissed e2-interstitial", "loaded e2-interstitial", "failed to show none NotRequested"),
            engine.events)
        // No callback came on the main looper's thread.
        assertFalse(Looper.getMainLooper().thread in engine.threads)
    }

    @Test
    fun aRewardedAdByPlacementAlsoTellsOfTheReward() {
        playThrough("e2-rewarded", { RewardedAdsProxy.addListener(engine); RewardedAdsProxy.load("e2-rewarded") },
            RewardedAdsProxy::isReady, RewardedAdsProxy::isReady, { RewardedAdsProxy.show(activity) })

        // The reward is checked on its own, and its place among the other events is left out of
        // the ordered comparison.
        assertTrue("reward e2-rewarded" in engine.events)
        assertEquals(listOf("init Success", "loaded e2-rewarded", "showed e2-rewarded", "impression e2-rewarded Vungle",
            "clicked e2-rewarded", "dismissed e2-rewarded", "loaded e2-rewarded"), engine.events - "reward e2-rewarded")
    }

    @Test
    fun aPlacementThatFailsToLoadIsTriedAgainAfterLongerWaits() {
        start()
        backend.fail("e2-retry", 500)
        fromEngine { InterstitialAdsProxy.addListener(engine); InterstitialAdsProxy.load("e2-retry") }
        val requests = { backend.bodies("xmediator/waterfall").count { it.getString("placement_id") == "e2-retry" } }
        // Records the time at which each of the first three waterfall requests for the placement
        // is seen.
        val times = (1..3).map { n -> until { requests() == n }; SystemClock.uptimeMillis() }
        backend.fail("e2-retry", 0)
        until { "loaded e2-retry" in engine.events }

        // The gaps, in whole seconds after integer division, must be 10 and then 20, so the second
        // retry waits twice as long as the first; requests at 0, 10 and 30 seconds pass.
        assertEquals(listOf(10L, 20L), times.zipWithNext { a, b -> (b - a) / 1000 })
        // Three failed requests, then the fourth one, which succeeds once the backend stops
        // failing.
        assertEquals(4, requests())
    }

    @Test
    fun aPlacementAskedForWhileTheStartIsUnderWayLoadsOnceItIsDone() {
        fromEngine {
            XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "app-key", InitSettingsDto(), engine)
            // The load is asked for before the init callback has come, yet it must still end in a
            // loaded event.
            InterstitialAdsProxy.addListener(engine); InterstitialAdsProxy.load("e2-early")
        }
        until { "loaded e2-early" in engine.events }
    }

    @Test
    fun withItsActivityGoneTheApiLoadsWithAMediationActivity() {
        start()
        // Takes the only activity to destroyed, so the load has no live activity to use.
        controller.pause().stop().destroy()
        fromEngine { InterstitialAdsProxy.addListener(engine); InterstitialAdsProxy.load("e2-late") }
        // The API starts MediationActivity through the application. Robolectric only records that
        // intent, so the test builds the activity from it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MediationActivity::class.java.name, intent.component!!.className)
        val mediation = Robolectric.buildActivity(MediationActivity::class.java, intent).setup().get()

        until { "loaded e2-late" in engine.events }
        // After the load, the built activity is the one MediationActivity.instance holds, and it
        // is already finishing.
        assertTrue(MediationActivity.instance === mediation && mediation.isFinishing)
    }

    /** The engine's side of the callbacks: records each one and the thread it came on. */
    private class Engine : UnityInitCallback, UnityMediationCallback, UnityBannerAdsListener, UnityFullScreenListener,
        UnityRewardedAdsListener {
        /**
         * Callbacks append to these lists while the test's until loops read them, so copy-on-write
         * lists are used.
         */
        val events = CopyOnWriteArrayList<String>()
        val threads = CopyOnWriteArrayList<Thread>()

        /**
         * The thread and the event are appended as two separate steps, so the two lists grow
         * together but not atomically.
         */
        private fun on(event: String) {
            threads += Thread.currentThread()
            events += event
        }

        /**
         * Records the result class's simple name, for example "init Success".
         */
        override fun onComplete(initResult: InitResult) = on("init ${initResult.javaClass.simpleName}")
        /**
         * Mediation results are recorded only as "networks"; none of the ordered lists in these
         * tests contains it.
         */
        override fun onComplete(mediationResult: MediationResult) = on("networks")
        override fun onClicked(placementId: String) = on("clicked $placementId")
        override fun onDismissed(placementId: String) = on("dismissed $placementId")
        override fun onEarnedReward(placementId: String) = on("reward $placementId")
        /**
         * The error type is included, for example NotRequested for a placement that was never
         * loaded.
         */
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) = on("failed to show $placementId ${showError.type}")
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) =
            on("impression $placementId ${impressionData.networkName}")
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) = on("loaded $placementId")
        override fun onShowed(placementId: String) = on("showed $placementId")
    }
}
