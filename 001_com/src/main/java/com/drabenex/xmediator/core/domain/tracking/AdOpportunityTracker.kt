/*
 * Counts how often an ad was found ready or not ready and how often showing it failed. It also
 * records when the checks happened relative to the tracker's creation. Each readiness check
 * updates the timing fields, and generateReport copies the current values into an immutable
 * report. The counters are plain vars with no synchronization.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdOpportunityTracker(
    private val timeProvider: TimeProvider = DIComponent.timeMeasurementTimeProvider
) {

    private var readyChecks = 0
    private var notReadyChecks = 0
    private var failToShows = 0

    /**
     * The creation time is the zero point for both check durations.
     */
    private val timeStart = now()
    private var timeUntilFirstCheck: Duration? = null
    private var timeUntilLastCheck: Duration? = null

    private fun now(): Duration = timeProvider.nowInMilliseconds().toDuration(DurationUnit.MILLISECONDS)
    private fun timeSinceStart() = now() - timeStart

    private fun updateTimes() {
        // The first check fixes timeUntilFirstCheck, and every later check only moves the last
        // one. For example, checks at 200 ms and 900 ms after creation give 200 ms and 900 ms.
        if (timeUntilFirstCheck == null) {
            timeUntilFirstCheck = timeSinceStart()
        }
        timeUntilLastCheck = timeSinceStart()
    }

    fun generateReport() = AdOpportunityReport(
        readyChecks = readyChecks,
        notReadyChecks = notReadyChecks,
        failToShows = failToShows,
        timeUntilFirstCheck = timeUntilFirstCheck,
        timeUntilLastCheck = timeUntilLastCheck
    )

    /**
     * Failed shows are not checks, so they leave both timings unchanged.
     */
    fun trackFailToShow() {
        failToShows++
    }

    fun trackNotReady() {
        notReadyChecks++
        updateTimes()
    }

    fun trackReady() {
        readyChecks++
        updateTimes()
    }
}
