/*
 * Tracks a session ID that is replaced when the app comes back to the foreground after staying in
 * the background for at least the inactive session time. The init block collects the app
 * visibility flow in a scope on the main dispatcher. A Background value records the current time
 * from timeProvider, and any other value measures the elapsed time against the threshold; when it
 * is reached, a new ID is generated and registered observers are notified. The threshold is 30
 * minutes until updateInactiveSessionTime sets another.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.providers.DefaultUUIDGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UUIDGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class SessionManager(
    private val uuidGenerator: UUIDGenerator = DefaultUUIDGenerator(),
    private val timeProvider: TimeProvider = UptimeClockTimeProvider(),
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    dispatchers: CoroutineDispatchers,
) {
    private val observers: MutableSet<SessionChangeObserver> = mutableSetOf()
    /**
     * Null until the first Background event, so a foreground event before that keeps the ID; it is
     * never cleared, so each later foreground event measures from the latest Background event.
     */
    private var timeIntoBackground: Duration? = null
    private var inactiveSessionTime: Duration = DEFAULT_INACTIVE_SESSION_TIME
    /**
     * SupervisorJob keeps a failure in one child from cancelling the whole scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    var sessionId: String = uuidGenerator.generate()
        private set

    init {
        appVisibilityState
            .appVisibilityFlow
            .onEach {
                when (it) {
                    AppVisibility.Background -> enterBackground()
                    else -> enterForeground()
                }
            }.launchIn(coroutineScope)
    }

    private fun enterBackground() {
        timeIntoBackground = timeNow()
    }

    // Starts a new session when the app stayed in background at least the inactive session time
    private fun enterForeground() {
        if (XMediatorToggles.clientSessionResetDisabled) {
            return
        }
        val timeIntoBackground = timeIntoBackground ?: return
        val timeInBackground = timeNow() - timeIntoBackground

        // The check is inclusive: with the 30-minute default, 29 minutes away keeps the ID and
        // exactly 30 minutes replaces it.
        if (timeInBackground >= inactiveSessionTime) {
            sessionId = uuidGenerator.generate()
            XMediatorLogger.info(Category.init) {
                "New session $sessionId after spending $timeInBackground in background. Inactive time is $inactiveSessionTime "
            }
            // Runs after sessionId is reassigned, so observers read the new ID.
            observers.forEach { it.sessionChanged() }
        }
    }

    private fun timeNow() = timeProvider.nowInMilliseconds().toDuration(DurationUnit.MILLISECONDS)

    fun addSessionChangeObserver(sessionChangeObserver: SessionChangeObserver) {
        observers.add(sessionChangeObserver)
    }

    /**
     * Null leaves the current threshold in place rather than restoring the default.
     */
    internal fun updateInactiveSessionTime(inactiveSessionTime: Duration?) {
        inactiveSessionTime?.let {
            this.inactiveSessionTime = it
        }
    }

    companion object {
        private val DEFAULT_INACTIVE_SESSION_TIME = 30.minutes
    }
}
