/*
 * Each event call checks the tracking toggle and, if it is on, queues a suspend lambda on an
 * unbounded channel. One coroutine, started at construction, drains that channel one lambda at a
 * time, so sends never overlap and keep the order of the calls. Each lambda builds its payload
 * only when it runs and logs a warning when the repository returns an error. onClosed sends
 * nothing, and onImpression writes the stats before the toggle is checked.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.stats.StatsImpressionDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Posts one placement's ad events to the backend, in the order they happen, on a background
 * scope; nothing is sent while the tracking toggle is off. An impression is also counted in the
 * stats.
 */
internal class NotifierService(
    private val placementId: String,
    private val adType: AdType,
    private val uuid: String,
    private val notificationPayloadFactory: NotificationPayloadFactory,
    private val notifierRepository: NotifierRepository,
    private val statsRepository: StatsRepository,
    dispatchers: CoroutineDispatchers,
) : LoadResultNotifier {

    /**
     * With UNLIMITED capacity, trySend in notify never waits for room and fails only if the
     * channel is closed, which this class never does.
     */
    private val notifications = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        // Notifications run one after another in this single coroutine on the IO dispatcher, so a
        // slow send delays every send queued after it.
        CoroutineScope(SupervisorJob() + dispatchers.IO).launch {
            for (notification in notifications) notification()
        }
    }

    /**
     * Any result whose successResultOrNull() is null is reported as an unmatched request.
     */
    override fun onLoadResult(result: InternalLoadResult) =
        notify(if (result.successResultOrNull() != null) Event.MatchedRequest else Event.UnmatchedRequest, result)

    /**
     * The click carries timeToShow in ShowDetails, with no show error.
     */
    fun onClick(result: InternalLoadResult, timeToShow: Long) =
        notify(Event.Click, result, ShowDetails(timeToShow))

    /**
     * The backend has no close event: the close is only logged.
     */
    fun onClosed(result: InternalLoadResult, timeToShow: Long, timeToClose: Long) {
        // The close is only logged at debug level, so nothing is sent for it.
        XMediatorLogger.debug(category) { "($uuid) closed ${result.waterfallId} after $timeToClose ms, shown after $timeToShow ms" }
    }

    fun onEarnedReward(result: InternalLoadResult, timeToShow: Long) =
        notify(Event.EarnedReward, result, ShowDetails(timeToShow))

    fun onImpression(result: InternalLoadResult, timeToShow: Long, report: AdOpportunityReport? = null) {
        // The stats get the impression before notify checks the toggle, so impressions are counted
        // even while tracking is off.
        statsRepository.addImpressionDetails(StatsImpressionDetails(placementId, adType.value, timeToShow))
        notify(Event.Impression, result, ShowDetails(timeToShow), report)
    }

    /**
     * The ShowError travels in ShowDetails together with timeToShow.
     */
    fun onImpressionError(
        result: InternalLoadResult,
        timeToShow: Long,
        showError: ShowError,
        report: AdOpportunityReport? = null,
    ) = notify(Event.ImpressionError, result, ShowDetails(timeToShow, showError), report)

    /**
     * Returns at once; the send itself happens later, on the draining coroutine.
     */
    private fun notify(event: Event, result: InternalLoadResult, details: ShowDetails? = null, report: AdOpportunityReport? = null) {
        // The toggle is checked when the event is queued: a send that is already queued still goes
        // out if tracking is turned off afterwards.
        if (!XMediatorToggles.trackingEnabled) return
        notifications.trySend {
            // copy always replaces adOpportunityReport with report, so a null report leaves the
            // payload without one.
            val payload = notificationPayloadFactory.build(result, details).copy(adOpportunityReport = report)
            val sent = notifierRepository.notify(event, payload)
            // A failed send is logged and dropped; it is neither retried nor queued again.
            if (sent is Either.Error) {
                XMediatorLogger.warning(category) { "($uuid) ${event::class.simpleName} of $placementId not sent: ${sent.error}" }
            }
        }
    }

    private companion object {
        val category = Category("NOTIFIER")
    }
}
