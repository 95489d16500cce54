/*
 * Runs Vungle through the core's own machinery: the wrapper provider, the banner loader and the
 * server bid resolver, all fed with the first partner and instances of
 * MediationBackendServer.DEFAULT_CONFIG. What Vungle receives is read back from
 * VungleStandIn.calls, which is cleared before each test. Core calls are suspend functions started
 * on Dispatchers.Main. onMain steps Robolectric's main looper until each call completes, so
 * results are ready when it returns. The three tests cover a repeated init, a banner's lifecycle,
 * and a server bid that depends on init having succeeded.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterResultListener
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.ServerBidResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.dto.PartnerInitDTO
import com.drabenex.xmediator.core.infrastructure.dto.PrebidDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallAdapterConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.google.gson.Gson
import com.vungle.warren.Vungle
import com.vungle.warren.VungleStandIn
import java.lang.ref.WeakReference
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MediationBackendServer

/** Vungle as the core finds, starts and uses it, with the partner and instances of the backend stand-in's start configuration. */
@RunWith(RobolectricTestRunner::class)
class XMediatorVungleMediationNetworkTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The core APIs take the activity as a WeakReference.
     */
    private val activity = WeakReference(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
    /**
     * The first entry of init.partners is the partner under test; its classname is the key for
     * finding its wrapper and its adapter version.
     */
    private val partner = Gson().fromJson(config.getJSONObject("init").getJSONArray("partners").getString(0), PartnerInitDTO::class.java).toPartner()
    /**
     * One SessionManager feeds both the stats repository and the bid resolver's session params.
     */
    private val sessions = SessionManager(dispatchers = CoroutineDispatchers())
    /**
     * Consent is fixed to user consent with do-not-sell set. The init test sees this as "consent
     * OPTED_IN 1.0.0" and "ccpa OPTED_OUT".
     */
    private val consent = object : CMPEnrichedConsentRepository {
        override suspend fun get() = CMPEnrichedConsent(ConsentInformation(hasUserConsent = true, doNotSell = true))
    }
    /**
     * The caching provider hands out one wrapper per classname, so every call in a test acts on
     * the same Vungle wrapper.
     */
    private val wrappers = CachingMediationNetworkWrapperProvider(
        ReflectingInitializableNetworkProvider(),
        MediationNetworkWrapperFactory(CoroutineDispatchers(), StatsRepositoryDefault(StatsSessionStore(sessions)), consent, UptimeClockTimeProvider()),
    )

    /** Runs a core call on the main looper, moving the looper until the call ends. */
    private fun <T> onMain(block: suspend () -> T): T {
        // async on Dispatchers.Main only posts to the main looper, and nothing runs until the loop
        // below idles it.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        while (!result.isCompleted) {
            // idleFor moves the clock by 10 ms each turn, so delayed tasks also run. The short
            // sleep leaves room for work on other threads to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        // The deferred is already complete here, so await returns its value at once or rethrows
        // its failure.
        return runBlocking { result.await() }
    }

    @Before
    fun forgetCalls() = VungleStandIn.calls.clear()

    @Test
    fun vungleStartsOnceWithThePartnersParamsAndTheConsent() {
        // The cast fails the test if the provider returns anything other than Either.Success.
        val vungle = onMain { (wrappers.get(partner.classname) as Either.Success).value }
        // Both inits run in one main-looper call. Both succeed, yet the calls list shows a single
        // init, made after the two consent calls.
        val results = onMain { List(2) { vungle.initIfRequired(partner.toInitPartner(), app, activity) } }

        assertEquals(listOf(success(Unit), success(Unit)), results)
        assertEquals(listOf("consent OPTED_IN 1.0.0", "ccpa OPTED_OUT", "init vungle-app-1 (banner refresh off)"), VungleStandIn.calls)
        assertEquals("6.12.1.0", AdapterVersionsProvider(app).apply { init() }.getAdapterVersions()[partner.classname])
    }

    @Test
    fun aBannerGivesAViewWhoseImpressionAndClickReachTheListenerUntilItIsDestroyed() {
        // The first instance of the banner placement, as JSON, is turned into a waterfall
        // configuration below.
        val instance = config.getJSONObject("placements").getJSONObject("banner").getJSONArray("instances").getString(0)
        val loader = AdapterLoaderFactory(wrappers, BannerLoadableFactory(Banner.Size.Phone), app, activity, UptimeClockTimeProvider())
            .createAdapterLoader()
        // onTimeout leaves loaded null, so a timed-out load makes the cast at the banner line
        // fail.
        var loaded: AdapterLoadResult? = null
        onMain {
            loader.loadWithListener(Gson().fromJson(instance, WaterfallAdapterConfigurationDTO::class.java).toConfiguration(), object : AdapterResultListener {
                override fun onSuccess(success: AdapterLoadResult.Success) { loaded = success }
                override fun onFailure(failure: AdapterLoadResult.Failure) { loaded = failure }
                override fun onTimeout(failure: AdapterLoadResult.Failure) = Unit
            })
        }
        // The success result carries the adapter, which for this loader factory is a
        // BannerAdapter.
        val banner = (loaded as AdapterLoadResult.Success).adapter as BannerAdapter
        val events = mutableListOf<String>()
        // The listener is attached after the load; "showed" and "impression" only come once the
        // view is attached and the looper idles.
        banner.showListener = object : AdapterShowListener {
            override fun onShowed() { events += "showed" }
            override fun onFailedToShow(adapterShowError: AdapterShowError) { events += "failed to show" }
            override fun onClicked() { events += "clicked" }
            override fun onDismissed() { events += "dismissed" }
            override fun onNetworkImpression() { events += "impression" }
        }
        val view = banner.view!!
        activity.get()!!.setContentView(view)
        // Idling lets the attach-driven show and impression callbacks run before the click.
        shadowOf(Looper.getMainLooper()).idle()
        view.performClick()
        banner.destroy()
        // A click after destroy adds nothing, which is why events holds a single "clicked".
        view.performClick()

        assertEquals(listOf("showed", "impression", "clicked"), events)
        assertNull(view.parent)
        assertNull(banner.view)
        // The last three calls show the order: load, fetch of the banner view, then destroy.
        assertEquals(listOf("loadBanner BANNER-1 BANNER", "getBanner BANNER-1", "destroyAd BANNER-1"), VungleStandIn.calls.takeLast(3))
    }

    @Test
    fun theServerBidGivesVunglesBuyerUidForTheWaterfallRequestOnceVungleStarted() {
        // The resolver builds interstitial bidder adapters and takes "uuid-1" as its id.
        val bids = ServerBidResolver(
            wrappers, InterstitialServerBidderAdapterFactory(), SessionParamsRepositoryDefault(sessions), UptimeClockTimeProvider(),
            app, activity, "uuid-1",
        )
        // Fail code 3 on the app id makes Vungle's init fail, so the first bid carries the error
        // "init" instead of params.
        VungleStandIn.fail("vungle-app-1", 3)
        val failed = PrebidDTO.from(onMain { bids(listOf(partner)) }.single())
        // With the code cleared, the second request can start Vungle and ask it for a token.
        VungleStandIn.fail("vungle-app-1", 0)
        val bid = PrebidDTO.from(onMain { bids(listOf(partner)) }.single())

        assertEquals("init", failed.error)
        // buyer_uid must equal the bid token Vungle reports once it is started.
        assertEquals(mapOf("buyer_uid" to Vungle.getAvailableBidTokens(app)), bid.params)
        assertEquals("vungle", bid.id)
    }
}
