/*
 * Runs GetBidsDefault with real client and server bid resolvers over TestBidderNetwork and
 * NotABidder. It checks which partners and slots produce bids, how each client bid ends, and how
 * the result maps to the prebid DTOs sent with the waterfall request. Like the waterfall test, it
 * points the dispatchers at Dispatchers.Main and pumps the Robolectric main looper, here for a
 * fixed number of steps, so that the silent bid runs into the auction timeout. NotABidder, a
 * network that initializes but implements neither bidder interface, is defined here as well.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.dto.toPrebidDTOs
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetBidsDefaultTest {

    /**
     * Both dispatchers point at Main, so all bidding work runs on the looper that bids() advances.
     */
    private val dispatchers = object : CoroutineDispatchers() {
        override val IO: CoroutineContext = Dispatchers.Main
        override val computation: CoroutineContext = Dispatchers.Main
    }

    /**
     * Each partner's init params hold "token-<id>", and every slot id becomes an interstitial
     * BidSlot whose bid id picks TestBidderNetwork's behavior. Slots are null unless given, as for
     * the server and mediation partners.
     */
    private fun partner(id: String, mode: PartnerMode, classname: String = BIDDER, slots: Map<String, List<String>>? = null) = Partner(
        id, "net-$id", classname, mapOf("token" to "token-$id"),
        slots?.mapValues { (_, ids) -> ids.map { BidSlot(AdType.INTERSTITIAL, it) } }, 5000, false, mode,
    )

    /** Asks for the bids on the main looper, moving its clock until they are in. */
    private fun bids(partners: List<Partner>): BidResult {
        val app = RuntimeEnvironment.getApplication()
        val activity = WeakReference<Activity>(Robolectric.buildActivity(Activity::class.java).setup().get())
        val clock = UptimeClockTimeProvider()
        val session = object : SessionParamsRepository {
            override fun getSessionId() = "session-1"
            override fun getInitParams() = InitParams(5000, 500)
        }
        val noConsent = object : CMPEnrichedConsentRepository { override suspend fun get() = null }
        // Stats are the real repository over a new SessionManager using the same Main dispatchers.
        val stats = StatsRepositoryDefault(StatsSessionStore(SessionManager(dispatchers = dispatchers)))
        val wrappers = CachingMediationNetworkWrapperProvider(
            ReflectingInitializableNetworkProvider(), MediationNetworkWrapperFactory(dispatchers, stats, noConsent, clock)
        )
        // The client resolver serves placement "inter", so only slots listed under that key should
        // bid.
        val getBids = GetBidsDefault(
            partners,
            ClientBidResolver("inter", wrappers, InterstitialBidderAdapterFactory(), session, noConsent, clock, app, activity, "uuid-1"),
            ServerBidResolver(wrappers, InterstitialServerBidderAdapterFactory(), session, clock, app, activity, "uuid-1"),
        )
        // Starts the bidding on the main looper; the loop below is what actually runs it.
        val result = CoroutineScope(Dispatchers.Main).async { getBids() }
        // The loop always runs 1000 iterations. Each one advances looper time by 10 ms until the
        // bids complete, and after that it only sleeps 1 ms.
        repeat(1000) {
            if (!result.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        // If the bids never completed, withTimeout makes the await fail after 100 ms instead of
        // hanging.
        return runBlocking { withTimeout(100) { result.await() } }
    }

    @Test
    fun theBiddersOfThePlacementBidWithinTheAuctionTimeoutAndTheRestAreLeftOut() {
        // a is a client bidder with three "inter" slots and one "other" slot. b is not a bidder,
        // c's class does not exist, d bids only for "banner", e is a server bidder, f is a server
        // partner that is not a bidder, and g is mediation only. Only a's "inter" slots and e
        // should appear.
        val bids = bids(
            listOf(
                partner("a", PartnerMode.CLIENT_BIDDING, slots = mapOf("inter" to listOf("fill", "fail", "silent"), "other" to listOf("x"))),
                partner("b", PartnerMode.CLIENT_BIDDING, classname = NOT_A_BIDDER, slots = mapOf("inter" to listOf("fill"))),
                partner("c", PartnerMode.CLIENT_BIDDING, classname = "no.such.Network", slots = mapOf("inter" to listOf("fill"))),
                partner("d", PartnerMode.CLIENT_BIDDING, slots = mapOf("banner" to listOf("fill"))),
                partner("e", PartnerMode.SERVER_BIDDING),
                partner("f", PartnerMode.SERVER_BIDDING, classname = NOT_A_BIDDER),
                partner("g", PartnerMode.MEDIATION),
            )
        )

        val prebidding = bids.toPrebiddingResult().results
        // Client results hold only a's three "inter" slots, in slot order; b, c, d and the "other"
        // slot add nothing.
        assertEquals(listOf("fill", "fail", "silent"), prebidding.map { it.bidID })
        // The "fill" slot's eCPM is the 2.5 that TestBidderNetwork returns.
        assertEquals(2.5f, (prebidding[0] as PrebidResult.SuccessResult).ecpm)
        // The adapter's RequestFailed(3, "no_bid") arrives as LoadFailed with the same code and
        // name.
        assertEquals(InstanceError.LoadFailed(3, "no_bid"), (prebidding[1] as PrebidResult.FailureResult).error)
        val timeout = prebidding[2] as PrebidResult.FailureResult
        assertEquals(InstanceError.Timeout, timeout.error)
        // The silent bid waits until it is cancelled, so it is reported as a Timeout whose latency
        // is at least 500 ms.
        assertTrue(timeout.latency.inWholeMilliseconds >= 500)

        // In the waterfall request: server bids first, then the client ones; local params stay here.
        val prebids = Gson().toJsonTree(bids.toPrebidDTOs()).asJsonArray.map { it.asJsonObject }
        // e's server bid comes first, then a's three client bids. f adds no entry.
        assertEquals(listOf("e", "a", "a", "a"), prebids.map { it["id"].asString })
        // e's server params carry the token that initialize stored from its init params.
        assertEquals("token-e", prebids[0]["params"].asJsonObject["token"].asString)
        // For the filled client bid, "winner" comes from the adapter response's third map, while
        // the ad map does not appear.
        assertEquals(setOf("local_params_id", "winner"), prebids[1]["params"].asJsonObject.keySet())
        // Failures are serialized as "<code>_<name>" for a load failure and "timeout" for a
        // timeout.
        assertEquals(listOf("3_no_bid", "timeout"), listOf(prebids[2], prebids[3]).map { it["error"].asString })
    }

    private companion object {
        /**
         * Fully qualified class names, because partners are instantiated by reflection.
         */
        const val BIDDER = "com.drabenex.xmediator.core.domain.waterfall.actions.prebid.TestBidderNetwork"
        const val NOT_A_BIDDER = "com.drabenex.xmediator.core.domain.waterfall.actions.prebid.NotABidder"
    }
}

/** A network that initialises but bids neither on the device nor on the server. */
class NotABidder : com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork {
    /**
     * Initialization always succeeds and isInitialized is always true, so partners b and f are
     * left out only because this class implements no bidder interface.
     */
    override suspend fun initialize(params: Map<String, Any?>, applicationContext: android.content.Context, activity: WeakReference<Activity>) =
        com.drabenex.xmediator.core.domain.core.success(Unit)

    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: android.content.Context) =
        com.drabenex.xmediator.core.domain.core.success(true)
}
