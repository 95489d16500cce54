/*
 * Runs the fast-first-impression waterfall resolver end to end against the MediationBackendServer
 * with TestNetwork instances. It checks the order in which instances are tried, each instance's
 * outcome, the loadable handed back, the waterfall request body and which results reach the load
 * result notifier. Every coroutine runs on the Robolectric main looper: both dispatchers point at
 * Dispatchers.Main, and resolve() advances the looper clock in 10 ms steps until the resolution
 * completes, which lets the silent instance reach its timeout. Stats, consent, session, device and
 * app status are all fixed local objects.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsImpressionDetails
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.lang.ref.WeakReference
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.MediationBackendServer

@RunWith(RobolectricTestRunner::class)
class WaterfallResolutionTest {

    /**
     * "inter" lists its instances out of eCPM order, and the test expects them tried from highest
     * eCPM down. a (4.0) fails, b (3.0) names a class that does not exist, t (2.0) never answers,
     * c (1.0) fills, and d (0.5) is never reached. "bad" has a single failing instance, and
     * "unknown" is not configured at all.
     */
    private val backend = MediationBackendServer.start().configure(
        """{"placements": {"inter": {"instances": [
            {"id": "c", "name": "net-c", "classname": "$NETWORK", "ecpm": 1.0, "params": {"mode": "fill"}},
            {"id": "a", "name": "net-a", "classname": "$NETWORK", "ecpm": 4.0, "params": {"mode": "fail"}},
            {"id": "b", "name": "net-b", "classname": "no.such.Network", "ecpm": 3.0},
            {"id": "t", "name": "net-t", "classname": "$NETWORK", "ecpm": 2.0, "params": {"mode": "silent"}},
            {"id": "d", "name": "net-d", "classname": "$NETWORK", "ecpm": 0.5, "params": {"mode": "fill"}}
        ]}, "bad": {"instances": [{"id": "a", "name": "net-a", "classname": "$NETWORK", "ecpm": 1.0, "params": {"mode": "fail"}}]}}}"""
    )
    /**
     * Pointing IO and computation at Main keeps all resolver work on the looper that resolve()
     * drives, so the test controls when timers fire.
     */
    private val dispatchers = object : CoroutineDispatchers() {
        override val IO: CoroutineContext = Dispatchers.Main
        override val computation: CoroutineContext = Dispatchers.Main
    }
    /**
     * A single clock instance is shared by the wrapper factory, the adapter loader and the
     * resolver, so they all read the same time.
     */
    private val clock = UptimeClockTimeProvider()
    /**
     * Results collect across every resolve() in one test, so the second test can check which of
     * its three resolutions were notified.
     */
    private val notified = mutableListOf<InternalLoadResult>()

    /**
     * Writes are ignored and reads return constants, so stats never affect the outcome.
     */
    private object Stats : StatsRepository {
        override fun incrementRequestCount(placementId: String) {}
        override fun addRequestRoundTripLatency(latency: Long) {}
        override fun addInitializedNetwork(name: String, rtt: Long) {}
        override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {}
        override val networks = listOf("net-a")
        override val networksDetailed = emptyMap<String, Long>()
        override val initNetworkLatency = 0L
        override val requestNetworkLatency = 0L
        override suspend fun getAdStats(timeStamp: String, adType: AdType) = mapOf<String, Any>("requests" to "1")
        override fun initLocalStore() {}
        override fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails) {}
    }

    /**
     * Each call builds a fresh resolver over a newly set-up Robolectric activity, so resolutions
     * in one test share only the backend, the clock and the notified list.
     */
    private fun resolver(placementId: String): ResolveWaterfallFastFirstImp {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val noConsent = object : CMPEnrichedConsentRepository { override suspend fun get() = null }
        val requests = WaterfallRequestFactory(
            placementId, AdType.INTERSTITIAL, false, false,
            object : SessionParamsRepository {
                override fun getSessionId() = "session-1"
                override fun getInitParams() = InitParams(5000, 1000)
            },
            AppDetails("app-key", "android", "1.0", "com.example", "1", null),
            object : DeviceProvider { override suspend fun get() = Device("ifa", "xifa", "device") },
            Stats, UserPropertiesService(),
            object : AppStatusProvider { override fun get() = AppStatus("foreground", null, null, null, null, null, null) },
            consentRepository = noConsent,
        )
        val api = Retrofit.Builder().baseUrl(HostSupplier.host).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create()).build().create(WaterfallApi::class.java)
        // The reflecting provider creates networks from their class names. The test expects
        // "no.such.Network" to surface as InvalidClassname rather than as an exception.
        val wrappers = CachingMediationNetworkWrapperProvider(
            ReflectingInitializableNetworkProvider(), MediationNetworkWrapperFactory(dispatchers, Stats, noConsent, clock)
        )
        // The notifier passed here appends every load result to notified.
        return ResolveWaterfallFastFirstImp(
            placementId, requests, WaterfallRepositoryDefault(api),
            AdapterLoaderFactory(wrappers, InterstitialLoadableFactory(), RuntimeEnvironment.getApplication(), WeakReference(activity), clock, 1000),
            dispatchers, clock, Stats, "uuid-1",
            object : LoadResultNotifier { override fun onLoadResult(result: InternalLoadResult) { notified += result } },
            false, AdType.INTERSTITIAL, notifierEcpmService = NotifiedEcpmService(),
        )
    }

    /** Runs the resolution on the main looper, moving its clock until it ends. */
    private fun resolve(placementId: String): Either<WaterfallFailure, WaterfallLoaded> {
        // async on Main only schedules the resolution. Idling the main looper is what actually
        // runs it and advances its timers.
        val result = CoroutineScope(Dispatchers.Main).async {
            resolver(placementId).resolveFFI(BidResult(emptyList(), emptyList()), com.drabenex.xmediator.core.api.entities.CustomProperties())
        }
        // Each step moves looper time by 10 ms and sleeps 1 ms of real time, so work posted from
        // other threads, such as the HTTP response, can arrive. The loop has no upper bound.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        // The deferred has already completed, so await returns at once.
        return runBlocking { result.await() }
    }

    /**
     * Turns each instance into "id:outcome". Success becomes "fill" and LoadFailed becomes
     * "<adapterCode>_<errorName>", for example "3_no_fill". Any other error becomes its class's
     * simple name, such as Timeout, and an untried instance becomes "unused".
     */
    private fun outcomes(result: InternalLoadResult) = result.instances.map {
        it.information.id + ":" + when (it) {
            is InternalInstanceResult.Success -> "fill"
            is InternalInstanceResult.Failure -> it.error.let { e -> if (e is InstanceError.LoadFailed) "${e.adapterCode}_${e.errorName}" else e.javaClass.simpleName }
            is InternalInstanceResult.Unused -> "unused"
        }
    }

    @Test
    fun theInstancesLoadByEcpmUntilOneFillsAndEveryOutcomeIsListed() {
        val loaded = (resolve("inter") as Either.Success).value

        // a fails with 3_no_fill, b cannot be created, t times out, and c fills. Resolution stops
        // at c, so d stays unused.
        assertEquals(listOf("a:3_no_fill", "b:InvalidClassname", "t:Timeout", "c:fill", "d:unused"), outcomes(loaded.mutableLoadResult))
        // The loadable returned is c's TestAd, since c was the instance that filled.
        assertEquals(TestNetwork.TestAd::class.java, loaded.mutableLoadable.javaClass)
        // A successful resolution notifies exactly once, with the same result it returns.
        assertEquals(listOf(loaded.mutableLoadResult), notified)
        // Exactly one waterfall request reached the backend, and it carries the placement, ad type
        // and session id supplied by the request factory.
        val request = backend.bodies("xmediator/waterfall").single()
        assertEquals("inter", request.getString("placement_id"))
        assertEquals("interstitial", request.getString("ad_type"))
        assertEquals("session-1", request.getString("session_id"))
    }

    @Test
    fun noInstanceFilledAnEmptyWaterfallAndABackendErrorAreFailures() {
        // The only instance fails, so NoFill carries that single outcome.
        val noFill = (resolve("bad") as Either.Error).error as WaterfallFailure.NoFill
        assertEquals(listOf("a:3_no_fill"), outcomes(noFill.loadResult))

        // An unconfigured placement returns no instances, which still ends as NoFill but with an
        // empty outcome list.
        val empty = (resolve("unknown") as Either.Error).error as WaterfallFailure.NoFill
        assertEquals(emptyList<String>(), outcomes(empty.loadResult))

        // Once the backend answers "inter" with status 500, resolution fails before any instance
        // loads.
        backend.fail("inter", 500)
        val failed = (resolve("inter") as Either.Error).error as WaterfallFailure.RequestError
        // The error text pairs the status code with a null message, giving "500 - null".
        assertEquals(HttpError.Unexpected("500 - null"), failed.httpError)
        // Only the two NoFill results were notified; the request error produced no load result to
        // pass on.
        assertEquals(listOf(noFill.loadResult, empty.loadResult), notified)
    }

    private companion object {
        /**
         * The fully qualified name of TestNetwork, put into the backend config so that the
         * reflecting provider can instantiate it.
         */
        const val NETWORK = "com.drabenex.xmediator.core.domain.waterfall.actions.TestNetwork"
    }
}
