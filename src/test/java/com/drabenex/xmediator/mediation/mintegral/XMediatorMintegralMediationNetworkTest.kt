/*
 * Exercises Mintegral through the core in three ways: its start with consent and child-directed
 * flags, its waterfall loads after Vungle and Helium give nothing, and its loads from won
 * server-side bids. Each ad test drives ads through play, which loads, shows, taps, waits on the
 * video and dismisses. It then compares the listener events and the MBridgeStandIn calls picked
 * out by sdkCalls. The start test builds the core's network wrapper itself instead of going
 * through SdkHost. MBridgeStandIn, VungleStandIn and XMediatorToggles keep state between tests, so
 * start and reset set it and undo it around each one.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.os.SystemClock
import android.view.ViewGroup
import com.chartboost.heliumsdk.HeliumStandIn
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.infrastructure.dto.PartnerInitDTO
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.Gson
import com.mbridge.msdk.MBridgeStandIn
import com.mbridge.msdk.mbbid.out.BidManager
import com.vungle.warren.VungleStandIn
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.MediationBackendServer

/**
 * Mintegral as the core starts it and loads its ads, from the waterfall and from a won server-side
 * bid, with the partner and instances of the backend stand-in's start configuration. Vungle, first
 * in those waterfalls, fails to start, so they fall to Mintegral.
 */
@RunWith(RobolectricTestRunner::class)
class XMediatorMintegralMediationNetworkTest {
    private val backend = SdkHost.backend()
    private val activity = SdkHost.activity().get()
    private val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
    private val events = Events()
    /**
     * The events every successfully shown full-screen ad produces, before any reward and the
     * dismissal.
     */
    private val shown = listOf("loaded", "showed", "impression Mintegral", "clicked")

    @Before
    fun start() {
        MBridgeStandIn.calls.clear()
        // Vungle's start failure with code 3 makes the waterfalls pass over Vungle; reset sets it
        // back to 0.
        VungleStandIn.fail("vungle-app-1", 3)
    }

    @After
    fun reset() {
        VungleStandIn.fail("vungle-app-1", 0)
        // Turning the toggles off keeps the consent resolver from leaking into other tests.
        XMediatorToggles.setToggles(emptySet())
    }

    /** Loads, shows, taps the ad, lets its video run to its end or not, closes it and lets it go: what the app heard. */
    private fun play(load: () -> Unit, isReady: () -> Boolean, show: () -> Unit, destroy: () -> Unit, watched: Boolean = true): List<String> {
        // Clearing events and loaded lets the wait below see only this ad's load.
        events.list.clear()
        events.loaded = null
        load()
        until { events.loaded != null }
        // Once loaded, the ad must report itself ready before show is called.
        assertTrue(isReady())
        show()
        until { "showed" in events.list }
        val ad = ShadowDialog.getLatestDialog()
        ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        val shownAt = SystemClock.uptimeMillis()
        // When watched is false the wait is zero, so the ad closes before its video ends and no
        // reward is given.
        until { SystemClock.uptimeMillis() > shownAt + if (watched) MBridgeStandIn.VIDEO_MILLIS else 0 }
        ad.dismiss()
        until { "dismissed" in events.list }
        destroy()
        // Returns a copy, so the next play clearing events.list leaves this result intact.
        return events.list.toList()
    }

    /**
     * run makes load, ::isReady, show and ::destroy refer to the interstitial just created.
     */
    private fun playInterstitial(watched: Boolean = true) = Interstitial.create(activity, "interstitial").run {
        listener = events
        play({ load() }, ::isReady, { show(activity) }, ::destroy, watched)
    }

    private fun playRewarded(watched: Boolean = true) = Rewarded.create(activity, "rewarded").run {
        listener = events
        play({ load() }, ::isReady, { show(activity) }, ::destroy, watched)
    }

    /**
     * Keeps the MBridgeStandIn calls that start with any of the prefixes, in the order they were
     * recorded.
     */
    private fun sdkCalls(vararg prefixes: String) = MBridgeStandIn.calls.filter { call -> prefixes.any { call.startsWith(it) } }

    @Test
    fun mintegralStartsOnceWithItsAppKeyAndTheConsentGivenOrStoredByTheCmp() {
        val app = activity.application
        // The second partner in the default configuration's init list is parsed with Gson and
        // converted into the init partner that Mintegral starts from.
        val partner = Gson().fromJson(config.getJSONObject("init").getJSONArray("partners").getString(1), PartnerInitDTO::class.java)
            .toPartner().toInitPartner()
        // A copy with the child-directed param set, which leads to the "coppa true" call.
        val childDirected = partner.copy(params = partner.params + ("com_drabenex_xmediator_is_child_directed" to true))
        // A consent source that reports no user consent and do-not-sell, which gives "consent 0"
        // and "doNotTrack true".
        val consent = object : CMPEnrichedConsentRepository {
            override suspend fun get() = CMPEnrichedConsent(ConsentInformation(hasUserConsent = false, doNotSell = true))
        }
        // Builds a fresh wrapper provider on each run and asks the same Mintegral wrapper to init
        // twice on the main dispatcher. until keeps the main looper turning until both calls
        // finish, so the runBlocking await returns at once.
        fun startTwice(): List<Either<AdapterLoadError, Unit>> {
            MBridgeStandIn.calls.clear()
            val wrappers = CachingMediationNetworkWrapperProvider(
                ReflectingInitializableNetworkProvider(),
                MediationNetworkWrapperFactory(
                    CoroutineDispatchers(), StatsRepositoryDefault(StatsSessionStore(SessionManager(dispatchers = CoroutineDispatchers()))),
                    consent, UptimeClockTimeProvider(),
                ),
            )
            val started = CoroutineScope(Dispatchers.Main).async {
                val mintegral = (wrappers.get(partner.classname) as Either.Success).value
                List(2) { mintegral.initIfRequired(childDirected, app, WeakReference(activity)) }
            }
            until { started.isCompleted }
            return runBlocking { started.await() }
        }

        // With init failing, both calls return the Initialization error.
        MBridgeStandIn.fail("mintegral-app-1", 3, "INIT_FAILED")
        assertEquals(List(2) { error(AdapterLoadError.Initialization) }, startTwice())
        MBridgeStandIn.fail("mintegral-app-1", 0, null)
        // Once init succeeds, two calls still start the SDK only once, as the single init entry in
        // the list shows.
        assertEquals(List(2) { success(Unit) }, startTwice())
        assertEquals(listOf("consent 0", "doNotTrack true", "init mintegral-app-1 mintegral-key-1", "coppa true"), MBridgeStandIn.calls)
        assertEquals("16.5.91.0", AdapterVersionsProvider(app).apply { init() }.getAdapterVersions()[partner.classname])

        // With the consent resolver on, the consent is what the CMP stored for Mintegral's vendor id.
        app.getSharedPreferences("${app.packageName}_preferences", 0).edit()
            .putString("IABTCF_TCString", "CO5rKAAO5rKAAAKABBENBkCAAP___wAAAAiQGxwAQGxgAAAA").commit()
        ConsentUtils.initialize(app)
        // Waits until ConsentUtils has read the stored string for Mintegral's vendor id.
        until { ConsentUtils.hasTcConsent(Consent.tcfVendorId!!) != null }
        XMediatorToggles.setToggles(setOf("adapter_consent_resolver"))
        startTwice()
        // The repository still reports no consent, so "consent 1" comes from the stored string;
        // only the first two calls are compared.
        assertEquals(listOf("consent 1", "doNotTrack true"), MBridgeStandIn.calls.take(2))
    }

    @Test
    fun theWaterfallFallsToMintegralWhoseFailureIsReportedAndWhoseAdsPlay() {
        SdkHost.initialize(activity)
        // Mintegral's interstitial fails with code 7, and Helium's failure removes the client bid,
        // so the load ends in no fill.
        MBridgeStandIn.fail("MB-INTERSTITIAL-1", 7, "NO_FILL")
        HeliumStandIn.fail("HELIUM-INTERSTITIAL", ChartboostMediationError.NO_FILL) // no client bid either
        Interstitial.create(activity, "interstitial").apply { listener = events; load() }.also {
            // Waits for both the app's failure event and the backend's unmatched-request report.
            until { events.list.isNotEmpty() && backend.bodies("xmediator/waterfall/unmatched-request").isNotEmpty() }
        }.destroy()
        // The failures are undone before the assertions so the plays below can fill.
        MBridgeStandIn.fail("MB-INTERSTITIAL-1", 0, null)
        HeliumStandIn.fail("HELIUM-INTERSTITIAL", null)
        val instances = backend.bodies("xmediator/waterfall/unmatched-request").single().getJSONArray("instances")

        assertEquals(listOf("failed to load: ${LoadError.NoFill.message}"), events.list)
        // Vungle's failed start (its code 3), then Mintegral's failed load (the SDK's error code 7).
        assertEquals(listOf("3", "7"), List(instances.length()) { instances.getJSONObject(it).getString("error") })
        // After the reset, the same placements fill from Mintegral.
        assertEquals(shown + "dismissed", playInterstitial())
        assertEquals(shown + "reward" + "dismissed", playRewarded())
        // The first load is the failed one; the second serves the interstitial played above.
        assertEquals(
            listOf("load MB-INTERSTITIAL-1", "load MB-INTERSTITIAL-1", "show MB-INTERSTITIAL-1", "load MB-REWARDED-1", "show MB-REWARDED-1"),
            sdkCalls("load", "show"),
        )
    }

    @Test
    fun mintegralsBuyerTokenGoesToTheBackendAndWonBidsLoadThroughTheBidHandlers() {
        val placements = config.getJSONObject("placements")
        for (ad in listOf("interstitial", "rewarded")) {
            // The second instance of each placement gets a bid_token, which makes it load as a won
            // bid and passes that token to the SDK.
            placements.getJSONObject(ad).getJSONArray("instances").getJSONObject(1).getJSONObject("params").put("bid_token", "won-$ad")
        }
        // The reward_id reaches the SDK as the last word of the rewarded showFromBid call.
        placements.getJSONObject("rewarded").getJSONArray("instances").getJSONObject(1).getJSONObject("params").put("reward_id", "coins")
        backend.configure(config.toString())
        SdkHost.initialize(activity)

        assertEquals(shown + "dismissed", playInterstitial())
        // Closed before the video's end: no reward.
        assertEquals(shown + "dismissed", playRewarded(watched = false))
        val prebids = backend.bodies("xmediator/waterfall").last().getJSONArray("prebids")
        val mintegral = List(prebids.length()) { prebids.getJSONObject(it) }.single { it.getString("id") == "mintegral" }
        // Mintegral's prebid in the last waterfall request carries the buyer uid that BidManager
        // gives for the activity.
        assertEquals(BidManager.getBuyerUid(activity), mintegral.getJSONObject("params").getString("buyer_uid"))
        assertEquals(
            listOf("loadFromBid MB-INTERSTITIAL-1 won-interstitial", "showFromBid MB-INTERSTITIAL-1",
                "loadFromBid MB-REWARDED-1 won-rewarded", "showFromBid MB-REWARDED-1 coins"),
            sdkCalls("load", "show"),
        )
    }
}
