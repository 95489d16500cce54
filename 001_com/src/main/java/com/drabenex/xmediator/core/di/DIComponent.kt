/*
 * Builds and holds the SDK's objects in two layers. Process-wide pieces (dispatchers, the timing
 * clock, user properties, the consent repository, the initializer) sit on the object itself.
 * Everything tied to one application and app key sits in a Graph, which attach creates and
 * replaces when either changes. The ad factories read the current graph and require it to exist;
 * each ad gets a random UUID that its notifier, waterfall and logger all share. The
 * debugging-suite factories accept a missing or uninitialized graph instead. Graph members are
 * lazy, so HTTP clients, repositories and providers are made only on first use.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerViewInflater
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.buffer.AdBufferServiceToggleable
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepositoryDefault
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.fullscreen.ResolveShowableAd
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.logger.DefaultLocalLogsService
import com.drabenex.xmediator.core.domain.logger.RemoteLoggingAppenderWrapper
import com.drabenex.xmediator.core.domain.logger.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.papertrail.GzipRequestInterceptor
import com.drabenex.xmediator.core.domain.papertrail.RemoteLoggingAppender
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallFastFirstImp
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.ClientBidResolver
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.ServerBidResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreConsentRepository
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreRemoteConfigRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsSender
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.providers.AppStatusProviderDefault
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreTestDeviceSettingsRepository
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreXIfaProvider
import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InMemoryPrebidPartnersRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.InMemoryPartnerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure.ReflectionNetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportPresenter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.HttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.HeliumAdaptersNetworkStatusProvider
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.SupervisorJob
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The delegate keeps one DataStore per file name for the process, so every Context that reads this
 * property gets the same store, whether from a Graph or from the debugging suite.
 */
internal val Context.xMediatorDataStore: DataStore<Preferences> by preferencesDataStore("xmediator_datastore")
/**
 * A second, separate preferences file whose data does not mix with xMediatorDataStore.
 */
internal val Context.waterfallDataStore: DataStore<Preferences> by preferencesDataStore("xmediator_waterfall_datastore")

/**
 * The SDK's object graph. What needs the app (its context, the app key) lives in a Graph made by
 * the initializer for that app; consent and user properties may be set before, and live here.
 */
internal object DIComponent {
    // Sent as the SDK version in each Graph's AppDetails.
    const val SDK_VERSION = "1.0"

    // One set of dispatchers for the process: every Graph, banner timer, fullscreen ad and
    // debugging-suite object uses this instance.
    val coroutineDispatchers = CoroutineDispatchers()
    // The clock used for timing: each Graph takes it as its timeProvider and every
    // AdNotifierProvider gets it, so all durations come from one source.
    val timeMeasurementTimeProvider: TimeProvider = UptimeClockTimeProvider()
    // Lives outside the graphs, so properties set before attach, or across a graph swap, are kept;
    // graphs read it for notifier payloads and waterfall requests, and read the user id once for
    // the logger.
    val userPropertiesServiceExternal = UserPropertiesService()
    // Also process-wide; each Graph's CMP-enriched consent reads its sync value through a lambda,
    // so later consent changes are seen.
    val consentRepository = DataStoreConsentRepository()
    val initializer = Initializer()

    // Written only by attach and read from any thread by the factories; @Volatile makes a newly
    // attached graph visible to those readers at once.
    @Volatile
    internal var graph: Graph? = null
        private set

    // The lambda reads graph on every call, so after a swap it uses the new app's store, and it
    // yields null while nothing is attached.
    val getSelectedNetwork = GetSelectedNetwork { graph?.application?.xMediatorDataStore }
    val imageDownloader: ImageDownloader by lazy { HttpImageDownloader(coroutineDispatchers) }

    // Passes the graph as it is at this moment, possibly null; a later attach does not reach an
    // existing presenter.
    fun createDebuggerSuitePresenter(): IntegrationReportContract =
        IntegrationReportPresenter(graph, consentRepository, coroutineDispatchers)

    // Both lambdas read graph when called. Partners come only from an initialized graph, else
    // null. The consent resolver is given even before initialization, and reading it builds it
    // through its lazy.
    fun createCMPVendorsViewModel() = CMPVendorsViewModel(
        GetNetworksConsent({ graph?.takeIf { it.initialized }?.partners }, { graph?.consentResolver }),
    )

    // Unlike the CMP view model, partners here are read once at creation, so a view model made
    // before initialization keeps null. The data store is still looked up on each call.
    fun createInAppNetworkTestingViewModel(): InAppNetworkTestingContract = InAppNetworkTestingViewModel(
        graph?.takeIf { it.initialized }?.partners, getSelectedNetwork, { graph?.application?.xMediatorDataStore }, coroutineDispatchers,
    )

    /**
     * One for the process: the logger keeps a single remote wrapper (they are all equal), so every
     * app's wrapper hands its configuration to this one appender.
     */
    private val remoteAppender by lazy { RemoteLoggingAppender() }

    /**
     * The graph of this app and key: kept while they stay the same, made anew otherwise.
     */
    fun attach(application: Application, appKey: String): Graph =
        graph?.takeIf { it.application === application && it.appKey == appKey }
            ?: Graph(application, appKey).also { graph = it }

    // False both when no graph exists and when the graph has not yet been marked initialized.
    fun isInitialized(): Boolean = graph?.initialized == true

    // Builds a banner on the current graph and throws IllegalStateException if attach has not run.
    // The activity is held only through weak references, so the banner's objects do not keep it
    // alive. The size feeds the view inflater, the banner bidder factory and, through
    // resolveWaterfall, the banner loadable factory.
    fun createBanner(activity: Activity, placementId: String, size: Banner.Size, test: Boolean, verbose: Boolean): Banner {
        val graph = checkNotNull(graph)
        val uuid = UUID.randomUUID().toString()
        // One notifier shared by the waterfall and the AdNotifierProvider, so both report under
        // the same placement, type and uuid.
        val notifier = graph.notifierService(placementId, AdType.BANNER, uuid)
        return Banner(
            placementId = placementId,
            uuid = uuid,
            embeddableInflater = BannerViewInflater(activity, size),
            resolveWaterfall = graph.resolveWaterfall(placementId, AdType.BANNER, uuid, test, verbose, WeakReference(activity), notifier, size),
            autorefreshTimer = Timer(SupervisorJob() + coroutineDispatchers.main, "Autorefresh", uuid),
            autoRefreshTime = AutorefreshTime.Milliseconds(DEFAULT_AUTOREFRESH_MILLIS),
            bannerLifecycleHandler = BannerLifecycleHandler(graph.appVisibilityState),
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault = graph.bids(placementId, activity.application, WeakReference(activity), uuid,
                BannerBidderAdapterFactory(size), BannerServerBidderAdapterFactory()),
            retryLoadConfiguration = if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                // With this toggle set, failed banner loads get no backoff configuration.
                RetryLoadConfiguration.Disabled
            } else {
                // Otherwise the backoff takes its start delay, multiplier and cap from the
                // constants at the bottom of this object.
                RetryLoadConfiguration.Enabled(RETRY_INITIAL_DELAY_MILLIS, RETRY_MULTIPLIER, RETRY_MAX_DELAY_MILLIS)
            },
            appVisibilityState = graph.appVisibilityState,
            adNotifierProvider = AdNotifierProvider(notifier, timeMeasurementTimeProvider),
            adTypeLogger = AdTypeLogger(AdType.BANNER.longName, uuid),
        )
    }

    // Both fullscreen kinds go through createFullscreen and differ only in the AdType and the
    // public wrapper.
    fun createInterstitial(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Interstitial =
        Interstitial(createFullscreen(activity, placementId, AdType.INTERSTITIAL, test, verbose))

    fun createRewarded(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Rewarded =
        Rewarded(createFullscreen(activity, placementId, AdType.REWARDED, test, verbose))

    // Unlike a banner, no waterfall or bids are built here: ResolveShowableAd gets the graph's
    // shared ad buffer service. This path also requires an attached graph. The
    // AdOpportunityTracker exists only if its toggle is on when the ad is made.
    private fun createFullscreen(activity: Activity, placementId: String, adType: AdType, test: Boolean, verbose: Boolean): Fullscreen {
        val graph = checkNotNull(graph)
        val uuid = UUID.randomUUID().toString()
        return Fullscreen(
            placementId = placementId,
            adType = adType,
            resolveShowableAd = ResolveShowableAd(placementId, adType, WeakReference(activity), test, verbose, graph.adBufferService),
            adNotifierProvider = AdNotifierProvider(graph.notifierService(placementId, adType, uuid), timeMeasurementTimeProvider),
            adOpportunityTracker = if (XMediatorToggles.isAdOpportunityEnabled) AdOpportunityTracker() else null,
            dispatchers = coroutineDispatchers,
            logger = AdTypeLogger(adType.longName, uuid),
            uuid = uuid,
        )
    }

    // Returns null instead of throwing when nothing is attached. The activity is re-wrapped in a
    // fresh WeakReference<Activity> holding its current referent, which may already be null. No
    // banner size is passed, so an AdType.BANNER request fails the size check in
    // Graph.resolveWaterfall.
    fun createResolveWaterfall(
        placementId: String,
        adType: AdType,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
        weakReference: WeakReference<Activity?>,
        loadResultNotifier: LoadResultNotifier?,
    ): ResolveWaterfallInterface? = graph?.let {
        // A notifier passed in is reused; otherwise a new one is built with the same placement,
        // type and uuid.
        it.resolveWaterfall(
            placementId, adType, uuid, test, verbose, WeakReference<Activity>(weakReference.get()),
            loadResultNotifier ?: it.notifierService(placementId, adType, uuid),
        )
    }

    // Null when no graph is attached; each call makes a new NotifierService.
    fun createNotifierService(placementId: String, adType: AdType, uuid: String): NotifierService? =
        graph?.notifierService(placementId, adType, uuid)

    // Throws IllegalStateException without a graph. REWARDED picks the rewarded bidder factories,
    // and every other type, BANNER included, gets the interstitial ones.
    fun createFullscreenBids(
        placementId: String,
        adType: AdType,
        application: Application,
        weakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBids = checkNotNull(graph).bids(
        placementId, application, weakReference, uuid,
        if (adType == AdType.REWARDED) RewardedBidderAdapterFactory() else InterstitialBidderAdapterFactory(),
        if (adType == AdType.REWARDED) RewardedServerBidderAdapterFactory() else InterstitialServerBidderAdapterFactory(),
    )

    /**
     * One app's objects, built on first use.
     */
    internal class Graph(val application: Application, val appKey: String) {
        // Volatile because it is set and read on different threads; isInitialized and the
        // debugging-suite factories read it.
        @Volatile
        var initialized = false

        // Volatile for the same cross-thread visibility as initialized.
        @Volatile
        var initFailed = false

        // Holds this app's partner list; the reflection network status service below reads the
        // same repository.
        val partnerRepository = InMemoryPartnerRepository()
        // Has no backing field: reads and writes go straight to the repository, and bids reads it
        // on each call.
        var partners: List<Partner>
            get() = partnerRepository.getPartners()
            set(value) = partnerRepository.save(value)

        // Local references to the process-wide instances, so the lazies below use them directly.
        private val dispatchers = coroutineDispatchers
        private val timeProvider = timeMeasurementTimeProvider
        // Resolved when the Graph is built, not lazily, so constructing a Graph already obtains
        // the app's DataStore.
        private val dataStore = application.xMediatorDataStore

        // One visibility state per app. The session manager observes it, and every banner gets it
        // twice: directly and through its BannerLifecycleHandler.
        val appVisibilityState by lazy { AppVisibilityState() }
        // Stats and session parameters are both built on this one session manager, so they share
        // its session.
        val sessionManager by lazy { SessionManager(appVisibilityState = appVisibilityState, dispatchers = dispatchers) }
        val statsRepository by lazy { StatsRepositoryDefault(StatsSessionStore(sessionManager)) }
        val sessionParamsRepository by lazy { SessionParamsRepositoryDefault(sessionManager) }
        // The device provider takes its identifier provider from the same app DataStore.
        val deviceProvider by lazy { DeviceProviderDefault(application, DataStoreXIfaProvider(dataStore)) }
        val localLogsService by lazy { DefaultLocalLogsService(DataStoreTestDeviceSettingsRepository(dataStore)) }
        val remoteConfigRepository by lazy { DataStoreRemoteConfigRepository(dataStore) }
        val strictModeService by lazy { StrictModeService() }
        // Shared by every fullscreen ad of this app through ResolveShowableAd.
        val adBufferService by lazy { AdBufferServiceToggleable(dispatchers, application) }
        // One instance shared by all waterfalls of this app.
        private val notifiedEcpmService by lazy { NotifiedEcpmService() }
        private val appStatusProvider by lazy { AppStatusProviderDefault(statsRepository) }
        // ConsentUtils.initialize runs only on first access. That access may come from the CMP
        // view model or from the enriched consent repository below.
        val consentResolver by lazy { ConsentUtils.initialize(application) }
        private val cmpEnrichedConsentRepository by lazy {
            // The lambda reads consentRepository.sync again on each use rather than copying it
            // when this lazy runs.
            CMPEnrichedConsentRepositoryDefault({ consentRepository.sync }, consentResolver)
        }

        /**
         * The integration report's adapters: the partners' own (by their manifest versions, else
         * by reflection), then those that come with some of them.
         */
        val networkStatusMapperService by lazy {
            // The adapter versions provider is initialized before the reflection service receives
            // it.
            val reflection = ReflectionNetworkStatusService(
                partnerRepository, AdapterVersionsProvider(application).apply { init() }, dispatchers,
            )
            CacheNetworkStatusMapperService(
                object : NetworkStatusMapperService {
                    // The reflection service reads these same partners from the repository.
                    override suspend fun toNetworksStatus(partners: List<Partner>) = reflection.getNetworksStatus()
                },
                listOf(HeliumAdaptersNetworkStatusProvider(dispatchers)),
                dispatchers,
            )
        }

        // Built once per graph with its own AdapterVersionsProvider, separate from the one the
        // integration report uses; a null versionName becomes an empty string. Waterfall requests,
        // notifier payloads and the error report sender all read this same instance.
        val appDetails by lazy {
            val adapterVersions = AdapterVersionsProvider(application).apply { init() }.getAdapterVersions()
            val appVersion = application.packageManager.getPackageInfo(application.packageName, 0).versionName
            AppDetails(appKey, "android", SDK_VERSION, application.packageName, appVersion.orEmpty(), null, adapterVersions)
        }

        // Built on first use. The base URL comes from HostSupplier, and the gzip interceptor is
        // added only if the compression toggle is on at that moment; later toggle changes do not
        // alter this client. newBuilder shares the base OkHttp client's connection pool and
        // dispatcher.
        private val retrofit by lazy {
            val client = OkHttpClientSupplier.okHttpClient().newBuilder().apply {
                if (XMediatorToggles.isRequestBodyCompressionEnabled) addInterceptor(GzipRequestInterceptor())
            }.build()
            Retrofit.Builder().baseUrl(HostSupplier.host).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build()
        }

        // The user id is read once, when this lazy first runs; a later change to user properties
        // does not reach this repository.
        private val loggerRepository by lazy {
            SharedPreferencesLoggerRepository(application, userPropertiesServiceExternal.allProperties.userId, appKey)
        }
        // Every app's wrapper feeds the one process-wide appender.
        val remoteLoggingAppender by lazy { RemoteLoggingAppenderWrapper(loggerRepository, remoteAppender) }
        // Shares the logger repository with the remote logging wrapper; the prebid partners
        // repository is a fresh in-memory one for each graph.
        val initializationRepository by lazy {
            InitializationRepositoryDefault(retrofit.create(InitializationApi::class.java), loggerRepository, InMemoryPrebidPartnersRepository())
        }
        // All API interfaces come from the one Retrofit instance, so they share its host, client
        // and converter.
        private val waterfallRepository by lazy { WaterfallRepositoryDefault(retrofit.create(WaterfallApi::class.java)) }
        private val notifierRepository by lazy { NotifierRepositoryDefault(retrofit.create(NotifierApi::class.java)) }
        // One provider per graph, shared by every waterfall's adapter loader and by both bid
        // resolvers, so all of them ask the same provider for network wrappers.
        val wrapperProvider by lazy {
            CachingMediationNetworkWrapperProvider(
                ReflectingInitializableNetworkProvider(),
                MediationNetworkWrapperFactory(dispatchers, statsRepository, cmpEnrichedConsentRepository, timeProvider),
            )
        }

        // Uses its own StandardClockTimeProvider rather than the shared timing clock.
        private val errorReportsRepository by lazy { FileErrorReportsRepository(application, StandardClockTimeProvider()) }
        // Guards startErrorTracking so the handlers are installed at most once per graph.
        private val errorTrackingStarted = AtomicBoolean()
        // Sends stored reports through the shared Retrofit, labelled with this app's AppDetails.
        val errorReportsSender by lazy {
            ErrorReportsSender(errorReportsRepository, retrofit.create(ErrorReportsApi::class.java), appDetails)
        }

        /**
         * Installs the crash and ANR handlers that the toggles allow, once for this app.
         */
        fun startErrorTracking() {
            // compareAndSet lets only the first caller through, even when calls race. The toggles
            // are read at that moment, so a toggle turned on later does not install a handler.
            if (!errorTrackingStarted.compareAndSet(false, true)) return
            // Both handlers share one attribution service and one report factory, and both save
            // into the same file repository that the sender reads.
            val attribution = ErrorAttributionService(DefaultRulesRepository())
            val factory = ErrorReportFactory(StandardClockTimeProvider())
            if (XMediatorToggles.crashTrackingEnabled) CrashHandler(SaveCrash(factory, errorReportsRepository), attribution).enable()
            if (XMediatorToggles.anrTrackingEnabled) AnrHandler(application, attribution, SaveAnr(factory, errorReportsRepository)).enable()
        }

        // Returns a new notifier on each call; its payload factory combines app details, user
        // properties, session parameters and device data with the placement and type.
        fun notifierService(placementId: String, adType: AdType, uuid: String) = NotifierService(
            placementId, adType, uuid,
            NotificationPayloadFactory(placementId, adType, appDetails, userPropertiesServiceExternal, sessionParamsRepository, deviceProvider),
            notifierRepository, statsRepository, dispatchers,
        )

        // Builds one waterfall resolver per call from a new request factory plus the graph's
        // shared repository, wrapper provider, stats, session parameters and eCPM service, and the
        // given notifier. The populate-extras toggle is read on each call.
        fun resolveWaterfall(
            placementId: String,
            adType: AdType,
            uuid: String,
            test: Boolean,
            verbose: Boolean,
            activity: WeakReference<Activity>,
            notifier: LoadResultNotifier,
            bannerSize: Banner.Size? = null,
        ) = ResolveWaterfallFastFirstImp(
            placementId = placementId,
            waterfallRequestFactory = WaterfallRequestFactory(
                placementId, adType, test, verbose, sessionParamsRepository, appDetails, deviceProvider, statsRepository,
                userPropertiesServiceExternal, appStatusProvider, bannerSize, cmpEnrichedConsentRepository,
            ),
            repository = waterfallRepository,
            adapterLoaderFactory = AdapterLoaderFactory(
                wrapperProvider,
                when (adType) {
                    // checkNotNull throws IllegalStateException for a banner with no size; the
                    // when needs no else because these three branches cover every AdType.
                    AdType.BANNER -> BannerLoadableFactory(checkNotNull(bannerSize))
                    AdType.INTERSTITIAL -> InterstitialLoadableFactory()
                    AdType.REWARDED -> RewardedLoadableFactory()
                },
                application, activity, timeProvider,
            ),
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            notifierService = notifier,
            shouldPopulateExtras = XMediatorToggles.isPopulateExtrasEnabled,
            adType = adType,
            notifierEcpmService = notifiedEcpmService,
        )

        // GetBidsDefault receives the partners the repository returns at the moment of this call.
        // Only the client resolver gets the placement id and the CMP-enriched consent.
        fun bids(
            placementId: String,
            application: Application,
            activity: WeakReference<Activity>,
            uuid: String,
            bidderAdapterFactory: BidderAdapterFactory,
            serverBidderAdapterFactory: ServerBidderAdapterFactory,
        ) = GetBidsDefault(
            partners,
            ClientBidResolver(placementId, wrapperProvider, bidderAdapterFactory, sessionParamsRepository,
                cmpEnrichedConsentRepository, timeProvider, application, activity, uuid),
            ServerBidResolver(wrapperProvider, serverBidderAdapterFactory, sessionParamsRepository, timeProvider,
                application, activity, uuid),
        )
    }

    // Every new banner starts with this autorefresh interval of 30 seconds.
    private const val DEFAULT_AUTOREFRESH_MILLIS = 30_000L
    // Banner retry backoff inputs: milliseconds for the start delay and cap, and a plain factor
    // for the multiplier.
    private const val RETRY_INITIAL_DELAY_MILLIS = 10_000
    private const val RETRY_MULTIPLIER = 2.0
    private const val RETRY_MAX_DELAY_MILLIS = 300_000
}
