/*
 * Tracks whether a banner stays on screen long enough to count as an impression. startTracking
 * must be called first: it stores the viewable, config and callback, then launches two
 * main-dispatcher coroutines, one mapping app foreground/background to resume/pause and one
 * calling tick each config.interval while not paused. Each tick samples visibility and restarts
 * the timer when it changes, then advances it. When the timer completes, the callback gets a
 * result and both jobs are cancelled. finishTracking reports NotEnoughViewingTime if tracking
 * ended before then.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ImpressionTracker(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val taskName: String,
    private val uuid: String,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState()
) {

    private companion object {
        private val fireImpressionIfNeededLogMessage: () -> String = { "fireImpressionIfNeeded" }
        private val pauseLogMessage: () -> String = { "pause" }
        private val resumeLogMessage: () -> String = { "resume" }
    }

    private var job: Job? = null
    private var appJob: Job? = null
    private var config: ViewabilityConfiguration? = null
    private var elapsedTime: ElapsedTime? = null
    private var visibility: BannerVisibility = BannerVisibility.Hidden
    private var callback: ((ImpressionResult) -> Unit)? = null
    private var viewable: Viewable? = null
    /**
     * Atomic because the visibility collector writes it while the tick loop reads it.
     */
    internal val paused = AtomicBoolean(false)
    /**
     * Cleared on the first Visible or Obstructed sample, since visibility starts as Hidden.
     */
    private var neverShown = true

    private fun fireImpressionIfNeeded() {
        // elapsedTime is null while Hidden, so a hidden banner never fires.
        if (elapsedTime?.completed() == true) {
            log(message = fireImpressionIfNeededLogMessage)
            callback?.invoke(getResultFromVisibility())
            // Nulling job here stops a later finishTracking from also reporting
            // NotEnoughViewingTime.
            invalidate()
        }
    }

    private fun getResultFromVisibility(): ImpressionResult {
        // Visibility is queried again at completion, so the result reflects the banner's state at
        // that moment.
        val visibility = viewable?.visibilityFor(config!!.minVisibleArea)
        return if (visibility == BannerVisibility.Visible) {
            ImpressionResult.Success
        } else {
            XMediatorLogger.debug(Category.banner) { "($uuid) $taskName: Obstructed by ${(viewable as? BannerView)?.obstructingViewInfo}" }
            ImpressionResult.Error.Obstructed
        }
    }

    private fun invalidate() {
        elapsedTime?.reset()
        job?.cancel()
        job = null
        appJob?.cancel()
        appJob = null
    }

    private fun log(message: () -> String) =
        XMediatorLogger.debug(Category.banner) { "($uuid) $taskName: ${message()}" }

    private fun setElapsedTime() {
        // An obstructed banner runs out its own viewErrorThreshold timer and then reports
        // Obstructed; Hidden drops the timer so nothing counts.
        elapsedTime = when (visibility) {
            BannerVisibility.Obstructed -> ElapsedTime(
                config!!.viewErrorThreshold,
                config!!.interval
            )
            BannerVisibility.Visible -> ElapsedTime(config!!.time, config!!.interval)
            BannerVisibility.Hidden -> null
        }
    }

    internal fun tick() {
        updateVisibility()
        // The timer is advanced after the visibility check, so a change restarts counting from a
        // new timer before it is advanced.
        elapsedTime?.increase()
        fireImpressionIfNeeded()
    }

    private fun updateVisibility() {
        val newVisibility = viewable?.visibilityFor(config!!.minVisibleArea)
        // A null sample, when no viewable is set, is ignored and keeps the current timer.
        if (newVisibility != visibility && newVisibility != null) {
            visibility = newVisibility
            neverShown = false
            setElapsedTime()
        }
    }

    fun finishTracking() {
        // A non-null job means no result has fired yet; a banner never seen reports nothing.
        if (!neverShown && job != null) {
            callback?.invoke(ImpressionResult.Error.NotEnoughViewingTime)
        }
        invalidate()
    }

    fun pause() {
        log(pauseLogMessage)
        paused.set(true)
        // Resetting here means time accumulated before backgrounding is not kept after resume.
        elapsedTime?.reset()
    }

    fun resume() {
        log(resumeLogMessage)
        paused.set(false)
    }

    fun startTracking(
        viewable: Viewable,
        config: ViewabilityConfiguration,
        callback: (ImpressionResult) -> Unit
    ) {
        log { "startTracking [config=$config]" }

        this.viewable = viewable
        this.config = config
        this.callback = callback

        appJob = coroutineScope.launch(coroutineDispatchers.main) {
            appVisibilityState.appVisibilityFlow.onEach {
                when (it) {
                    AppVisibility.Foreground -> resume()
                    AppVisibility.Background -> pause()
                }
            }.collect()
        }

        job = coroutineScope.launch(coroutineDispatchers.main) {
            while (isActive) {
                // The delay comes first, so the first sample is taken one interval after start.
                delay(config.interval)
                // While paused, the loop keeps running but skips sampling and timing.
                if (!paused.get()) tick()
            }
        }
    }
}
