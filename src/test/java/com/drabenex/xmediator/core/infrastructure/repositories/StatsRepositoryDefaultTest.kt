/*
 * Checks that StatsRepositoryDefault counts requests and impressions per placement within a
 * session and keeps a history that outlives the session. The repository sits on a
 * StatsSessionStore tied to a SessionManager; the test changes session by moving a Robolectric
 * activity to the background and advancing the main looper by 31 minutes. Session keys are
 * expected to vanish after the switch while the "hist_" keys stay unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatsRepositoryDefaultTest {

    @Test
    fun filledWaterfallsAndRequestsAreCountedPerSessionAndKeptInTheHistory() {
        // Starts androidx's ProcessLifecycleOwner so foreground and background follow the
        // activity.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val sessionManager = SessionManager(dispatchers = CoroutineDispatchers())
        val stats = StatsRepositoryDefault(StatsSessionStore(sessionManager))
        // The local store is initialised first, and the main looper is drained so work posted
        // there runs before anything is counted.
        stats.initLocalStore()
        shadowOf(Looper.getMainLooper()).idle()

        stats.incrementRequestCount("inter")
        // "Net-A" appears as "net-a" in the history below, so network names are lowercased.
        stats.addWaterfallResult(StatsWaterfallResult("inter", "interstitial", "Net-A", 2.5f, 100))
        stats.incrementRequestCount("inter")
        stats.addWaterfallResult(StatsWaterfallResult("inter", "interstitial", "net-b", 1.5f, 80))
        // A different placement; it must not change the "inter" figures.
        stats.addWaterfallResult(StatsWaterfallResult("banner", "banner", "net-c", 9f, 80))
        // Two impressions with last cpm 1.5, and one networks entry holding the first filled
        // network (net-a at 2.5) and the last (net-b at 1.5).
        val history = mapOf(
            "hist_cpm_last" to 1.5f, "hist_impression_count" to 2,
            "hist_networks" to listOf(
                mapOf("first" to mapOf("network" to "net-a", "cpm" to 2.5f), "last" to mapOf("network" to "net-b", "cpm" to 1.5f))
            ),
        )
        // Per-session figures: last cpm 1.5, two impressions from the two waterfall results, two
        // requests.
        assertEquals(
            mapOf("cpm_last" to 1.5f, "impression_count" to 2, "request_count" to 2) + history,
            runBlocking { stats.getAdStats("inter", AdType.INTERSTITIAL) },
        )

        // Over 30 minutes in background: a new session, whose stats start again; the history stays.
        val firstSession = sessionManager.sessionId
        // Pausing and stopping the only activity puts the process in the background.
        activity.pause().stop()
        // Advances the main looper 31 minutes, past the 30-minute background limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(firstSession, sessionManager.sessionId)
        // After the switch only the history is returned; the session keys are gone entirely rather
        // than reset to zero.
        assertEquals(history, runBlocking { stats.getAdStats("inter", AdType.INTERSTITIAL) })
    }
}
