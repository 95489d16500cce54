/*
 * Shows a banner ad, reloads it over time and reports its events to a listener. A load cancels any
 * pending work, then a coroutine on the banner's main-dispatcher scope fetches bids on the IO
 * dispatcher, resolves the waterfall, and hands the result to onWaterfallResult. A fill swaps in
 * the winning adapter's view, binds a show listener and starts impression tracking. A no fill or
 * request error notifies the listener and schedules a retry with exponential backoff. A toggle
 * chooses between two refresh schemes: the legacy autorefreshTimer, which simply reloads after a
 * delay, and the V2 timer pair, which preloads the next ad but holds it back until the refresh
 * interval ends.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.ImpressionResult
import com.drabenex.xmediator.core.domain.banner.ImpressionTracker
import com.drabenex.xmediator.core.domain.banner.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO
import com.drabenex.xmediator.core.utils.logging.Level.WARN
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Instances are built by DIComponent.createBanner through the companion's create functions, which
 * is why the constructor is internal.
 */
class Banner internal constructor(
    val placementId: String,
    private val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: AutorefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val retryLoadConfiguration: RetryLoadConfiguration,
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
) {
    /**
     * Every callback reaches this through a safe call, so events raised while it is null are
     * dropped rather than queued.
     */
    var listener: Listener? = null

    /**
     * Holds the adapter currently shown. It is null before the first fill, after a fill whose
     * adapter has no view, and after destroy. In V2 mode this null check decides whether a fill
     * applies at once.
     */
    internal var adapter: BannerAdapter? = null
        private set
    /**
     * Replaced on every successful fill, so clicks and impressions are tracked against the ad now
     * on screen.
     */
    private var adNotifier: AdNotifier? = null

    /**
     * Guards every public action; the machine calls notifyLoadErrorAlreadyUsed back to report
     * AlreadyUsed to the listener.
     */
    private val stateMachine = BannerStateMachine(
        notifyLoadErrorAlreadyUsed = ::notifyLoadErrorAlreadyUsed
    )
    /**
     * The SupervisorJob keeps one failing child from cancelling its siblings; destroy cancels this
     * scope, ending the waterfall job, the visibility collection and lifecycle initialization
     * together.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)

    /**
     * Kept so each new load can cancel the previous waterfall; only the latest one reports a
     * result.
     */
    private var waterfallJob: Job? = null
    /**
     * Remembers the properties of the last load, so retries, autorefresh and autoload reuse them.
     */
    private var customProperties: CustomProperties = CustomProperties()

    /**
     * Created once per banner; each new tracking and destroy call finishTracking on it first.
     */
    private var impressionTracker: ImpressionTracker? = impressionTrackerFactory.create(uuid)
    /**
     * Derives from the banner scope's context, so cancelling that scope also stops pending
     * retries.
     */
    private val retryTimer = Timer(SupervisorJob() + coroutineScope.coroutineContext, name = "Retry", uuid = uuid)

    /**
     * Null means the next retry starts from initialDelay; only retry-driven loads keep the grown
     * value.
     */
    private var nextRetryDelay: Int? = null

    /**
     * V2 timers, assigned only by processAutoRefresh when the toggle is on and the refresh time is
     * in milliseconds.
     */
    private var newAutorefreshTimer: RefreshTimer? = null
    private var newAutoloadTimer: RefreshTimer? = null

    internal val viewable: Viewable?
        get() = embeddableInflater.viewable

    /**
     * Exposes the state machine's state to internal callers.
     */
    internal val currentState: StateMachine.BaseState<BannerAction> get() = stateMachine.state

    init {
        // Starts the visibility collection before lifecycle initialization, so retries pause in
        // the background from the start.
        setRetryTimerBehaviourForAppVisibility()
        log(INFO) { "Banner created for waterfall: $placementId" }
        // Launched in the banner scope, so destroy also cancels it if it has not finished.
        coroutineScope.launch {
            bannerLifecycleHandler.initialize(this@Banner)
        }
    }

    /**
     * Fixed width and height pairs; for example, Tablet is 728 by 90.
     */
    sealed class Size(val width: Int, val height: Int) {
        object Phone : Size(320, 50)
        object Tablet : Size(728, 90)
        object Mrec : Size(300, 250)
    }

    companion object {
        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size
        ): Banner = create(
            activity,
            placementId,
            size,
            test = false,
            verbose = false
        )

        /**
         * Same as above, with the test flag chosen by the caller and verbose off.
         */
        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean
        ): Banner = create(
            activity,
            placementId,
            size,
            test,
            verbose = false
        )

        @JvmStatic
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean,
            verbose: Boolean
        ): Banner {
            // Creation requires prior SDK initialization; otherwise this throws instead of
            // returning a half-built banner.
            if (!DIComponent.isInitialized()) throw IllegalStateException(
                "XMediator has not been initialized yet. " +
                        "Make sure to call XMediator.initialize()"
            )

            return DIComponent.createBanner(
                activity,
                placementId,
                size,
                test,
                verbose
            )
        }
    }

    /**
     * Retrieves the banner View. It throws IllegalStateException if Banner is already destroyed.
     */
    val view: View
        get() = embeddableInflater.view
            ?: throw IllegalStateException("Failed to get Banner view. Banner is already destroyed.")

    /**
     * Performs the waterfall to find a banner to show.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // Ends the current V2 refresh interval early, so a fill waiting on it is not held back by
        // the timer.
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            newAutorefreshTimer?.forceCompletion()
        }
        internalLoad(isRetry = false, manual = true, customProperties = customProperties)
    }

    /**
     * Cancels listeners and Ad creation callbacks.
     */
    fun destroy() {
        // The destroy block cancels the scope first, so an in-flight waterfall cannot deliver a
        // fill. It clears the show listener before destroying the adapter, so late adapter
        // callbacks never reach the listener.
        log(INFO) { "Banner is being destroyed" }
        stateMachine.transition(BannerAction.Destroy) {
            coroutineScope.cancel()
            embeddableInflater.destroy()
            adapter?.showListener = null
            adapter?.destroy()
            adapter = null
            autorefreshTimer.cancel()
            retryTimer.cancel()
            if (XMediatorToggles.isBannerAutorefreshV2Enabled) {
                newAutorefreshTimer?.cancel()
                newAutoloadTimer?.cancel()
            }
            impressionTracker?.finishTracking()
        }
    }

    /**
     * Pauses both the legacy and V2 timers; the V2 timers are skipped while unset.
     */
    internal fun pause() {
        log(INFO) { "Banner is pausing" }
        autorefreshTimer.pause()
        newAutoloadTimer?.pause()
        newAutorefreshTimer?.pause()
    }

    internal fun resume() {
        log(INFO) { "Banner is resuming" }
        autorefreshTimer.resume()
        newAutoloadTimer?.resume()
        newAutorefreshTimer?.resume()
    }

    /**
     * Told by the lifecycle handler whether the app is in the foreground with the banner shown.
     */
    internal fun onVisibilityChanged(isVisible: Boolean) {
        // Maps visibility onto pause and resume, so timers only count down while the banner can be
        // seen.
        if (isVisible) resume() else pause()
    }

    private fun internalLoad(
        isRetry: Boolean,
        manual: Boolean = false,
        customProperties: CustomProperties
    ) {
        // Logged before the transition, so loads that the state machine rejects still appear in
        // the log.
        logLoad(manual, isRetry)
        stateMachine.transition(BannerAction.Load) {
            // Clears every pending reload source so only one load is in flight.
            // newAutorefreshTimer is deliberately left running, so a V2 fill still waits for the
            // current interval.
            waterfallJob?.cancel()
            autorefreshTimer.cancel()
            retryTimer.cancel()
            newAutoloadTimer?.cancel()
            // Manual and refresh loads restart the backoff; retries keep the grown delay.
            if (!isRetry) nextRetryDelay = null
            this.customProperties = customProperties
            waterfallJob = coroutineScope.launch {
                val bids = withContext(coroutineDispatchers.IO) { getBidsDefault() }
                // The listener sees the prebid outcome before the waterfall runs.
                listener?.onPrebiddingFinished(bids.toPrebiddingResult())
                val waterfallResult = resolveWaterfall.resolveFFI(bidResult = bids, customProperties = customProperties)
                onWaterfallResult(waterfallResult)
            }
        }
    }

    private fun logLoad(manual: Boolean, isRetry: Boolean) {
        val loadType = if (manual) "manually" else "automatically"
        val retryFired = if (isRetry) " (retry fired)" else ""
        log(INFO) { "Called Banner#load() $loadType$retryFired" }
    }

    /**
     * Both failure kinds notify the listener and then schedule a retry; a fill never schedules
     * one.
     */
    private fun onWaterfallResult(resolveWaterfallResult: Either<WaterfallFailure, WaterfallLoaded>) {
        when (resolveWaterfallResult) {
            is Either.Success -> onWaterfallFill(resolveWaterfallResult.value)
            is Either.Error -> when (val waterfallFailure: WaterfallFailure = resolveWaterfallResult.error) {
                is WaterfallFailure.NoFill -> {
                    onWaterfallNoFill(waterfallFailure)
                    scheduleRetry()
                }
                is WaterfallFailure.RequestError -> {
                    onWaterfallRequestFailed(waterfallFailure)
                    scheduleRetry()
                }
            }
        }
    }

    private fun onWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        log(INFO) { "Banner Loaded - Network: ${waterfallLoaded.mutableLoadResult.networkName}" }
        log(DEBUG) { "Banner Loaded - Result: ${waterfallLoaded.mutableLoadResult}" }
        // The toggle picks between the V2 deferred swap and the legacy immediate swap followed by
        // a timed reload.
        if (XMediatorToggles.isBannerAutorefreshV2Enabled) {
            autorefreshOnWaterfallFill(waterfallLoaded)
        } else {
            defaultOnWaterfallFill(waterfallLoaded)
        }
    }

    private fun defaultOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        // The refresh time is read from the fill's ad configuration after the transition block and
        // then scheduled, so each fill sets its own refresh delay.
        stateMachine.transition(BannerAction.Fill) {
            processWaterfallLoad(waterfallLoaded = waterfallLoaded)
        }
        autoRefreshTime = waterfallLoaded.mutableLoadResult.adConfiguration.autoRefresh
        scheduleAutorefresh(autoRefreshTime = autoRefreshTime)
    }

    private fun autorefreshOnWaterfallFill(waterfallLoaded: WaterfallLoaded) {
        // Applies the fill inside the Fill transition, then restarts the V2 timers using this
        // fill's refresh time.
        val onFill = {
            stateMachine.transition(BannerAction.Fill) {
                processWaterfallLoad(waterfallLoaded = waterfallLoaded)
                autoRefreshTime = waterfallLoaded.mutableLoadResult.adConfiguration.autoRefresh
                processAutoRefresh()
            }
        }
        // Without a shown banner the fill is applied at once; otherwise it waits for the refresh timer
        if (adapter == null) {
            onFill()
        } else {
            // Here the preloaded ad is held until the refresh timer completes, and only then
            // replaces the shown one.
            newAutorefreshTimer?.subscribe { onFill() }
        }
    }

    /**
     * For example, with a refresh of 30000, a fill starts an autoload timer with a one-unit delay,
     * so the next ad is preloaded right away. That preloaded ad waits on the 30000 refresh timer
     * and then takes over, which restarts both timers. Refresh times that are not Milliseconds
     * leave both timers unset.
     */
    private fun processAutoRefresh() {
        val autoRefreshTimeValue = autoRefreshTime
        if (autoRefreshTimeValue is AutorefreshTime.Milliseconds) {
            // Both timers receive the viewable's beingShownFlow, so this requires a non-null
            // viewable once the fill has been inflated.
            newAutoloadTimer = autoLoadTimerFactory.create(
                SupervisorJob() + coroutineDispatchers.main,
                name = "NewAutoload",
                uuid = uuid,
                viewable!!.beingShownFlow
            )
            newAutoloadTimer?.subscribe {
                internalLoad(isRetry = false, customProperties = customProperties)
            }
            newAutoloadTimer?.schedule(1)

            // The old refresh timer is cancelled before it is replaced, so it no longer completes
            // and swaps in a fill.
            newAutorefreshTimer?.cancel()
            newAutorefreshTimer = autoRefreshTimerFactory.create(
                SupervisorJob() + coroutineDispatchers.main,
                name = "NewAutorefresh",
                uuid = uuid,
                viewable!!.beingShownFlow
            )
            // Cancels itself on completion, so each interval completes once.
            newAutorefreshTimer?.subscribe {
                newAutorefreshTimer?.cancel()
            }
            newAutorefreshTimer?.schedule(autoRefreshTimeValue.value)
        }
    }

    /**
     * When impressions come from the network callback and the adapter reports them itself, the own
     * tracker is skipped, avoiding a double count with BannerAdapterListener.onNetworkImpression.
     */
    private fun scheduleImpression(waterfallLoaded: WaterfallLoaded) {
        val loadResult = waterfallLoaded.mutableLoadResult
        if (loadResult.useNetworkCallback()) {
            if (adapter?.networkImpressionAware == true) return
        }
        scheduleImpressionTracker(waterfallLoaded)
    }

    private fun scheduleImpressionTracker(waterfallLoaded: WaterfallLoaded) {
        XMediatorLogger.debug(Category.banner) { "Scheduling banner impression tracker" }
        // Stops tracking of the previous ad before tracking the new one.
        impressionTracker?.finishTracking()
        val viewabilityConfiguration = waterfallLoaded.mutableLoadResult.viewabilityConfiguration ?: run {
            XMediatorLogger.warning(Category.banner) { "Missing viewability configuration for Banner impressions. Using default instead." }
            ViewabilityConfiguration.default
        }
        // Without a viewable no tracking starts, so this ad produces no impression through the
        // tracker.
        val viewable = embeddableInflater.viewable ?: run {
            XMediatorLogger.warning(Category.banner) { "Missing viewable instance for banner impression debounce" }
            return
        }
        // On success this counts the impression through the ad notifier and the listener. On error
        // it only logs, unless the toggle also reports a show followed by an impression error.
        impressionTracker?.startTracking(viewable, viewabilityConfiguration) { impressionResult ->
            when (impressionResult) {
                ImpressionResult.Success -> {
                    log(INFO) { "Banner impression success - Non SDK network callback" }
                    notifyImpression(waterfallLoaded.mutableLoadResult)
                    listener?.onNetworkImpression(waterfallLoaded.mutableLoadResult.toPublic())
                }
                is ImpressionResult.Error -> {
                    log(WARN) { "Impression result error: code=${impressionResult.code}, message=${impressionResult.message}" }
                    if (XMediatorToggles.bannerImpressionErrorEnabled) {
                        adNotifier?.onShow()
                        adNotifier?.notifyImpressionError(ShowError.ShowFailed(impressionResult.code))
                    }
                }
            }
        }
    }

    private fun processWaterfallLoad(waterfallLoaded: WaterfallLoaded) {
        // Each fill gets a fresh notifier from the provider, whose load event is recorded first.
        adNotifier = adNotifierProvider.get(waterfallLoaded)
        adNotifier?.onLoad()

        val oldAdapter = adapter
        // Detaching the old adapter's listener stops its events from being reported as the new
        // ad's; it is destroyed only when the toggle says so.
        oldAdapter?.showListener = null
        if (XMediatorToggles.bannerDestroyOnRefresh) {
            oldAdapter?.destroy()
        }

        // The waterfall's loadable is expected to be a BannerAdapter here.
        adapter = waterfallLoaded.mutableLoadable as BannerAdapter
        val adView = adapter?.view
        if (adView != null) {
            embeddableInflater.inflate(adView)
            // A view that is not shown yet only earns a debug hint; loading continues.
            if (!view.isShown) log(DEBUG) { "Banner View Hierarchy has not been attached to a window. Do not forget to call attachToHierarchy()" }

            listener?.onLoaded(waterfallLoaded.mutableLoadResult.toPublic())
            // The show listener is bound to this load result, so later clicks and network
            // impressions are attributed to this ad.
            adapter?.showListener = BannerAdapterListener(waterfallLoaded.mutableLoadResult)

            scheduleImpression(waterfallLoaded)
        } else {
            // If the adapter has no view, the listener gets a request error of type null_view and
            // the adapter is cleared. The state machine has already taken the Fill action by then.
            log(ERROR) { "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null" }
            listener?.onFailedToLoad(
                LoadError.RequestFailed(HttpError.Unexpected("null_view")),
                loadResult = null
            )
            adapter = null
        }
    }

    private fun onWaterfallNoFill(noFill: WaterfallFailure.NoFill) {
        log(INFO) { "Banner No Fill" }
        log(DEBUG) { "Banner No Fill - Result: ${noFill.loadResult}" }
        // The listener gets the public form of the no-fill load result.
        stateMachine.transition(BannerAction.NoFill) {
            listener?.onFailedToLoad(LoadError.NoFill, noFill.loadResult.toPublic())
        }
    }

    private fun onWaterfallRequestFailed(requestError: WaterfallFailure.RequestError) {
        log(INFO) { "Banner Request Failed - Http error: ${requestError.httpError.message}" }
        // Request errors carry no load result, so null is passed to the listener.
        stateMachine.transition(BannerAction.RequestFailed) {
            listener?.onFailedToLoad(LoadError.RequestFailed(requestError.httpError), loadResult = null)
        }
    }

    /**
     * The delay grows after each fired retry. For example, with initialDelay 1000, multiplier 2
     * and maxDelay 8000, successive retries wait 1000, 2000, 4000, 8000 and then 8000. When
     * retries are disabled, nothing is scheduled.
     */
    private fun scheduleRetry() {
        if (retryLoadConfiguration is RetryLoadConfiguration.Enabled) {
            val delay = nextRetryDelay ?: retryLoadConfiguration.initialDelay
            retryTimer.schedule(delay.toLong()) {
                // Exponential backoff capped at the configured maximum
                nextRetryDelay = min(
                    (delay * retryLoadConfiguration.multiplier).toInt(),
                    retryLoadConfiguration.maxDelay
                )
                internalLoad(isRetry = true, customProperties = customProperties)
            }
        }
    }

    private fun scheduleAutorefresh(autoRefreshTime: AutorefreshTime) {
        // Only millisecond refresh times reload; any other AutorefreshTime leaves the banner
        // without a legacy reload.
        if (autoRefreshTime is AutorefreshTime.Milliseconds) {
            autorefreshTimer.schedule(autoRefreshTime.value) {
                internalLoad(isRetry = false, customProperties = customProperties)
            }
        }
    }

    private fun setRetryTimerBehaviourForAppVisibility() {
        // Pauses pending retries in the background and resumes them in the foreground; other
        // visibility values are ignored. Collection ends when destroy cancels the scope.
        appVisibilityState.appVisibilityFlow.onEach { appVisibility ->
            when (appVisibility) {
                AppVisibility.Foreground -> retryTimer.resume()
                AppVisibility.Background -> retryTimer.pause()
                else -> {}
            }
        }.launchIn(coroutineScope)
    }

    /**
     * True if the viewability configuration asks for network callbacks, or if the toggle enables
     * SDK impression tracking for this load result's network.
     */
    private fun InternalLoadResult.useNetworkCallback(): Boolean {
        val viewabilityConfig = viewabilityConfiguration?.useNetworkCallback == true
        return viewabilityConfig || XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(
            this.networkName
        )
    }

    private fun notifyImpression(loadResult: InternalLoadResult) {
        log(INFO) { "Banner Impression - Network: ${loadResult.networkName}" }
        adNotifier?.onShow()
        adNotifier?.notifyImpression()
        // The listener's onImpression is called only when ImpressionData.from returns a value.
        ImpressionData.from(
            loadResult.toPublic(),
            placementId
        )?.let { listener?.onImpression(it) }
    }

    /**
     * Called by the state machine to report that this banner cannot be loaded again.
     */
    private fun notifyLoadErrorAlreadyUsed() {
        log(WARN) { "A Banner cannot be reused. Recreate it if you wish to continue using it." }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, loadResult = null)
    }

    /**
     * Delegates to the ad-type logger; the message lambda is passed through to it.
     */
    private fun log(level: Level, message: () -> String) {
        adTypeLogger.log(level, message)
    }


    /** Listen to the Banner events */
    interface Listener : LoadListener, ShowListener {
        /** Called when the Adapter SDK sends an impression */
        fun onNetworkImpression(loadResult: LoadResult) {}

        /**
         * The show callbacks default to no-ops, so implementers only need to override the events
         * they use.
         */
        override fun onShowed() {}

        override fun onDismissed() {}

        override fun onFailedToShow(showError: ShowError) {}
    }

    /**
     * Forwards one adapter's show events to the banner listener and the ad notifier, tied to the
     * load result it was created with.
     */
    private inner class BannerAdapterListener(
        private val loadResult: InternalLoadResult
    ) : AdapterShowListener {
        override fun onDismissed() {
            log(DEBUG) { "Banner Dismissed" }
            listener?.onDismissed()
        }

        override fun onClicked() {
            log(INFO) { "Banner Click" }
            // The click is tracked before the listener is told.
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        /**
         * The listener always hears of a network impression. It is counted as an impression only
         * when this result uses the network callback, which complements the tracker being skipped
         * in scheduleImpression.
         */
        override fun onNetworkImpression() {
            log(INFO) { "Banner Network Impression" }
            listener?.onNetworkImpression(loadResult.toPublic())
            if (loadResult.useNetworkCallback()) notifyImpression(loadResult)
        }

        /**
         * Show failures from the adapter are ignored.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) = Unit

        override fun onShowed() {
            log(DEBUG) { "Banner Shown" }
            listener?.onShowed()
        }
    }
}
