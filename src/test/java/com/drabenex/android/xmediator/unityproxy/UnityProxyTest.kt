/*
 * Calls the engine-facing proxies from the engine's thread via fromEngine and records on one
 * Engine object every callback the engine receives, together with the thread it arrived on.
 * initialize() starts the SDK through XMediatorSdkProxy and polls until the mediation result
 * arrives, and most tests begin with it. playThrough runs one fullscreen ad through create, load,
 * show, tap, dismiss, reuse and destroy; the interstitial and rewarded tests then compare the
 * recorded event order. The banner test follows the view's parent, visibility, gravity and margins
 * in the activity's content frame. Each ad test also checks that no callback reached the engine on
 * the main looper thread.
 */
package com.drabenex.android.xmediator.unityproxy

import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.banner.Banner
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.fromEngine
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import com.vungle.warren.VungleStandIn
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The first engine proxy called as the engine's scripts call it: from the engine's own thread. */
@RunWith(RobolectricTestRunner::class)
class UnityProxyTest {
    private val backend = SdkHost.backend()
    private val activity = SdkHost.activity().get()
    /**
     * One Engine serves as every callback and listener, so events from all steps of a test land in
     * one ordered list.
     */
    private val engine = Engine()

    private fun initialize() {
        // The engine is passed twice, as init callback and as mediation callback; "2022.3.1f1" is
        // the version that must show up in the log at 232.
        fromEngine { XMediatorSdkProxy.initialize(activity, "2022.3.1f1", "app-key", InitSettingsDto(), engine, engine) }
        // The networks event follows the init event, so waiting for it means both have arrived.
        until { engine.events.any { it.startsWith("networks") } }
    }

    @Test
    fun initializeTellsTheEngineOffTheMainThreadAfterLoggingItsVersion() {
        // A thread-safe list, since the appender may be called from threads other than the test's.
        val logged = CopyOnWriteArrayList<String>()
        XMediatorLogger.addLoggingAppender(object : LoggingAppender {
            override fun log(level: Level, category: Category, message: String) { logged += message }
        })
        initialize()

        assertEquals(listOf("init Success", "networks [Success(name=Vungle), Success(name=Mintegral)]"), engine.events)
        // Every callback recorded its thread, and none of them may be the main looper thread.
        assertFalse(Looper.getMainLooper().thread in engine.threads)
        assertTrue("Unity version: 2022.3.1f1" in logged)
    }

    @Test
    fun consentAndUserPropertiesReachTheSdkAndTheDebuggingSuiteOpens() {
        // Consent, user properties and the debugging suite are set before initialize, so the init
        // request must already carry them.
        fromEngine {
            XMediatorSdkProxy.setConsentInformation(ConsentInformationDto(hasUserConsent = true, doNotSell = false))
            XMediatorSdkProxy.setUserProperties(UserPropertiesDto("user-9", CustomPropertiesDto(mapOf("level" to "4"))))
            XMediatorSdkProxy.openDebuggerSuite(activity)
        }
        initialize()
        // Consent is applied asynchronously, so the test polls until XMediatorSdk holds it.
        until { XMediatorSdk.consentInformation == ConsentInformation(hasUserConsent = true, doNotSell = false) }

        val init = backend.bodies("xmediator/init").single()
        // The user id and the custom properties are merged into one flat user_properties object.
        assertEquals("""{"app_user_id":"user-9","level":"4"}""", init.getJSONObject("user_properties").toString())
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Loads, shows, taps and closes the ad, then shows and loads it again (it is used), and lets it go. */
    private fun playThrough(create: () -> String, load: (String) -> Unit, isReady: (String) -> Boolean,
                            show: (String) -> Unit, destroy: (String) -> Unit) {
        initialize()
        // Clearing drops the init and networks events, so the list holds only this ad's events.
        engine.events.clear()
        // create returns the ad id, and also() hands the same id to load before it is returned.
        val id = fromEngine { create().also(load) }
        until { "loaded" in engine.events }
        assertTrue(fromEngine { isReady(id) })
        fromEngine { show(id) }
        until { "impression Vungle" in engine.events }
        val ad = ShadowDialog.getLatestDialog()
        // Clicking the first view in the ad dialog's content frame produces the "clicked" event.
        ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        val shown = SystemClock.uptimeMillis()
        // Waits until VungleStandIn.VIDEO_MILLIS has passed since the tap before dismissing; in
        // the rewarded test the reward event lands before "dismissed".
        until { SystemClock.uptimeMillis() > shown + VungleStandIn.VIDEO_MILLIS }
        ad.dismiss()
        until { "dismissed" in engine.events }
        // Once dismissed, the ad is used and no longer reports ready.
        assertFalse(fromEngine { isReady(id) })
        // Showing and then loading the used ad each fail with "Already used.", in that order.
        fromEngine { show(id); load(id) }
        // Events arrive in order, so the load failure being last means the show failure came
        // before it.
        until { engine.events.last().startsWith("failed to load") }
        fromEngine { destroy(id) }
        assertFalse(Looper.getMainLooper().thread in engine.threads)
    }

    @Test
    fun anInterstitialTellsTheEngineEachEvent() {
        playThrough({ InterstitialProxy.create(activity, "interstitial", false, false, engine) },
            { InterstitialProxy.load(it, null) }, InterstitialProxy::isReady,
            { InterstitialProxy.show(it, activity) }, InterstitialProxy::destroy)

        // The interstitial sequence: prebidding and loaded, then showed, impression, clicked and
        // dismissed, then the two reuse failures.
        assertEquals(listOf("prebidding", "loaded", "showed", "impression Vungle", "clicked", "dismissed",
            "failed to show: Already used.", "failed to load: Already used."), engine.events)
    }

    @Test
    fun aRewardedAdAlsoTellsTheEngineOfTheReward() {
        playThrough({ RewardedProxy.create(activity, "rewarded", false, false, engine) },
            { RewardedProxy.load(it, CustomPropertiesDto(mapOf("level" to "4"))) }, RewardedProxy::isReady,
            { RewardedProxy.show(it, activity) }, RewardedProxy::destroy)

        // The same sequence as the interstitial, with "reward" between the click and the
        // dismissal.
        assertEquals(listOf("prebidding", "loaded", "showed", "impression Vungle", "clicked", "reward", "dismissed",
            "failed to show: Already used.", "failed to load: Already used."), engine.events)
    }

    @Test
    fun aBannerSitsAboveTheContentOnlyWhileShownAndWhereTheEngineSays() {
        initialize()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val banner = Banner()
        // create adds the banner view to the content frame at once, but leaves it GONE until it is
        // shown and loaded.
        fromEngine { banner.create(activity, "banner", Banner.SIZE_PHONE, Banner.POSITION_BOTTOM, false, false, engine) }
        val view = banner.banner.view
        assertEquals(content, view.parent)
        assertEquals(View.GONE, view.visibility)

        // show is called right after load, and the view becomes visible once loading completes.
        fromEngine { banner.load(null); banner.show() }
        until { "loaded" in engine.events }
        assertEquals(View.VISIBLE, view.visibility)
        // POSITION_BOTTOM maps to bottom gravity, centred horizontally.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        // A full-screen view added on top covers the banner, and the test polls until the banner
        // is moved back to the last, topmost child.
        activity.addContentView(View(activity), FrameLayout.LayoutParams(-1, -1))
        until { content.getChildAt(content.childCount - 1) == view }

        val density = android.content.res.Resources.getSystem().displayMetrics.density
        // setPosition takes density-independent units: gravity switches to top-left and the
        // margins become value × density, e.g. 20 and 40 at density 1, or 40 and 80 at density 2.
        fromEngine { banner.setPosition(20, 40) }
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.LEFT, params.gravity)
        assertEquals((20 * density).toInt() to (40 * density).toInt(), params.leftMargin to params.topMargin)

        fromEngine { banner.hide() }
        // hide only makes the view GONE, while destroy at 318 removes it from the content frame.
        assertEquals(View.GONE, view.visibility)
        fromEngine { banner.destroy() }
        assertEquals(null, view.parent)
        assertFalse(Looper.getMainLooper().thread in engine.threads)
    }

    /** The engine's side of the callbacks: records each one and the thread it came on. */
    private class Engine : UnityInitCallback, UnityMediationCallback, UnityInterstitialListener,
        UnityRewardedListener, UnityBannerListener {
        /**
         * Both lists are thread-safe, since callbacks arrive on SDK threads while the test thread
         * reads them.
         */
        val events = CopyOnWriteArrayList<String>()
        val threads = CopyOnWriteArrayList<Thread>()

        /**
         * Records the calling thread first, so any event already in the list has its thread
         * recorded too.
         */
        private fun on(event: String) {
            threads += Thread.currentThread()
            events += event
        }

        /**
         * The simple name of the InitResult subclass gives strings such as "init Success".
         */
        override fun onComplete(initResult: InitResult) = on("init ${initResult.javaClass.simpleName}")
        /**
         * The list of per-network results is printed as it is, giving the networks string asserted
         * at 230.
         */
        override fun onComplete(mediationResult: MediationResult) = on("networks ${mediationResult.networkInitResults}")
        override fun onClicked() = on("clicked")
        override fun onDismissed() = on("dismissed")
        override fun onEarnedReward() = on("reward")
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = on("failed to load: ${loadError.message}")
        override fun onFailedToShow(showError: ShowError) = on("failed to show: ${showError.message}")
        override fun onImpression(impressionData: ImpressionData) = on("impression ${impressionData.networkName}")
        override fun onLoaded(loadResult: LoadResult) = on("loaded")
        override fun onNetworkImpression(loadResult: LoadResult) = on("network impression")
        override fun onPrebiddingFinished(result: PrebiddingResults) = on("prebidding")
        override fun onShowed() = on("showed")
    }
}
