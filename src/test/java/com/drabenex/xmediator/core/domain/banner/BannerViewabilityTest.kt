/*
 * Exercises ImpressionTracker and the refresh timer from DefaultRefreshTimerFactory against a
 * BannerView laid out in a Robolectric activity. All coroutine work runs on Dispatchers.Main, so
 * idle(millis) on the main looper is the only clock. The tracker reports each result through the
 * callback given to startTracking. The timer counts only while bannerView.beingShownFlow reports
 * the banner as shown, and the tests flip that flow with the activity's pause and resume and with
 * the view's visibility.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.xmediator.core.api.DefaultRefreshTimerFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class BannerViewabilityTest {

    // Counting runs on the main looper, so the test moves the clock.
    private val dispatchers = object : CoroutineDispatchers() {
        override val computation: CoroutineContext = Dispatchers.Main
    }
    private lateinit var controller: ActivityController<Activity>
    /**
     * Rebuilt in setUp for every test, with a FrameLayout holding one full-size View as its first
     * child.
     */
    private lateinit var bannerView: BannerView
    private val results = mutableListOf<ImpressionResult>()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        // The layout BannerViewInflater makes: the ad view inside a frame, the banner view's first child.
        val frame = FrameLayout(activity)
        frame.addView(View(activity), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        bannerView = BannerView(activity)
        bannerView.addView(frame, FrameLayout.LayoutParams(320, 50))
        activity.setContentView(bannerView)
        // Runs the pending layout so the view has its size before tracking starts.
        idle(0)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Every call makes a new tracker with its own scope and starts it immediately on bannerView.
     */
    private fun track(): ImpressionTracker =
        ImpressionTracker(CoroutineScope(SupervisorJob() + Dispatchers.Main), dispatchers, "Impression", "test").apply {
            startTracking(bannerView, ViewabilityConfiguration.default) { results += it }
        }

    @Test
    fun aBannerShownLongEnoughBecomesViewable() {
        track()
        idle(900)
        // 900 ms of viewing is not yet enough under ViewabilityConfiguration.default.
        assertEquals(emptyList<ImpressionResult>(), results)
        idle(300)
        // The result arrives by 1200 ms, and the extra 3000 ms shows that it is reported only
        // once.
        assertEquals(listOf(ImpressionResult.Success), results)
        idle(3000)
        assertEquals(1, results.size)
    }

    @Test
    fun aCoveredBannerIsObstructedAndOneTakenAwayEarlyWasNotViewedLongEnough() {
        val cover = View(controller.get())
        // A view of the banner's size is added on top of the content, covering the banner.
        controller.get().addContentView(cover, FrameLayout.LayoutParams(320, 50))
        track()
        idle(4900)
        assertEquals(emptyList<ImpressionResult>(), results)
        idle(300)
        // Obstructed is reported only after 4900 to 5200 ms, not as soon as the cover is seen.
        assertEquals(listOf(ImpressionResult.Error.Obstructed), results)

        results.clear()
        cover.visibility = View.GONE
        val tracker = track()
        idle(500)
        tracker.finishTracking()
        // finishTracking after 500 ms of viewing reports NotEnoughViewingTime right away; no idle
        // is needed before the assertion.
        assertEquals(listOf(ImpressionResult.Error.NotEnoughViewingTime), results)
    }

    @Test
    fun theAppInTheBackgroundPausesViewabilityAndTheRefreshTimer() {
        track()
        val timer = DefaultRefreshTimerFactory().create(SupervisorJob() + Dispatchers.Main, "Autorefresh", "test", bannerView.beingShownFlow)
        var refreshed = 0
        timer.subscribe { refreshed++ }
        // The timer fires after 1000 ms of time in which the banner is shown.
        timer.schedule(1000)
        idle(600)
        controller.pause()
        idle(5000)
        assertEquals(0, refreshed)
        // 600 ms were counted before the pause, and the 5000 ms in the background add nothing to
        // the timer or to viewability.
        assertEquals(emptyList<ImpressionResult>(), results)

        controller.resume()
        idle(300)
        assertEquals(0, refreshed)
        idle(200)
        // The timer fires between 300 and 500 ms after resume, so it continued from 600 ms instead
        // of starting again.
        assertEquals(1, refreshed)
        // A hidden view counts no time either.
        timer.schedule(1000)
        timer.subscribe { refreshed++ }
        bannerView.visibility = View.GONE
        idle(3000)
        assertEquals(1, refreshed)
        bannerView.visibility = View.VISIBLE
        idle(1100)
        // refreshed rises by exactly one, so a single callback runs per firing even though
        // subscribe was called twice.
        assertEquals(2, refreshed)
        // Viewing time from before the pause and after the resume adds up to one Success, and
        // hiding the view produces no second result.
        assertEquals(listOf(ImpressionResult.Success), results)
    }
}
