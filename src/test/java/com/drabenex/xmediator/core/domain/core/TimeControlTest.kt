/*
 * TimeControl runs blocks against one time budget measured by a TimeProvider. FakeClock lets each
 * block advance the time itself, so the elapsed time is exact. A separate test checks that
 * UptimeClockTimeProvider follows Robolectric's system clock.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration as JavaDuration

@RunWith(RobolectricTestRunner::class)
class TimeControlTest {

    private class FakeClock(var now: Long = 0) : TimeProvider {
        override fun nowInMilliseconds() = now
    }

    @Test
    fun runsShareOneTimeBudget() = runBlocking {
        val clock = FakeClock()
        val control = TimeControl(Duration.fromMilliseconds(1000), clock)

        // The first block uses 950 of the 1000 ms budget and returns its own result.
        val first = control.run { clock.now += 950; success("ad") }
        assertEquals(success("ad"), first)
        assertEquals(Duration.fromMilliseconds(950), control.elapsedTime())

        // Only 50 ms are left, so a slow block is cut off with the error the caller gives, and
        // its time still counts.
        val second = control.run(AdapterLoadError.InitTimeout) { clock.now += 50; delay(5_000); success("late") }
        assertEquals(error(AdapterLoadError.InitTimeout), second)
        // The elapsed time reaches the full 1000 ms: 950 + 50.
        assertEquals(Duration.fromMilliseconds(1000), control.elapsedTime())

        var ran = false
        val third = control.run { ran = true; success("none") }
        // With no budget left the block is not run, and the default error is Timeout.
        assertEquals(error(AdapterLoadError.Timeout), third)
        assertFalse(ran)
    }

    @Test
    fun uptimeClockFollowsTheSystemClock() {
        val clock = UptimeClockTimeProvider()
        val before = clock.nowInMilliseconds()

        // advanceBy moves Robolectric's uptime clock, which the provider reads.
        ShadowSystemClock.advanceBy(JavaDuration.ofMinutes(31))

        assertEquals(before + TimeUnit.MINUTES.toMillis(31), clock.nowInMilliseconds())
    }
}
