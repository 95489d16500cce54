/*
 * Checks that the notifier service posts each ad event to the MediationBackendServer as a JSON
 * body carrying session, device, user and load data. It also checks that the notifier repository
 * reports a host it cannot reach as an HTTP error. The first test builds a real payload factory
 * and repository over Retrofit and OkHttp, drives the service through a fixed sequence of events,
 * then polls the backend's recorded requests for this placement and compares paths and body
 * fields. Toggles are global and are switched during that sequence, so an @After hook clears them.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreXIfaProvider
import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.MediationBackendServer

@RunWith(RobolectricTestRunner::class)
class NotifierServiceTest {

    /**
     * Each test instance starts and configures the backend. Its requests list is only read under
     * its own lock, in events().
     */
    private val backend = MediationBackendServer.start().configure(MediationBackendServer.DEFAULT_CONFIG)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Setting up the lifecycle initializer provider inside the same initializer makes it run
     * before SessionManager is constructed, so the process lifecycle owner exists under
     * Robolectric first.
     */
    private val sessionManager = run {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        SessionManager(dispatchers = CoroutineDispatchers())
    }

    /**
     * Builds a NotifierApi client for any base URL with Gson conversion. The second test uses this
     * to aim at a port with nothing listening.
     */
    private fun api(host: String) = Retrofit.Builder().baseUrl(host).client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create()).build().create(NotifierApi::class.java)

    /**
     * Every instance gets network name "net-<id>", eCPM 2.5 and a params map keyed by its id, so a
     * body field such as winner_partner name "net-b" traces back to instance b.
     */
    private fun instance(id: String) = InternalInstanceInformation(id, "net-$id", "a.Network", 2.5f, mapOf("k" to id))

    /**
     * All results share fixed ids, a BASIC waterfall type, a cpm_last of 2.5 and the custom
     * property screen=menu, which the impression body must echo under custom_properties. Only the
     * instance outcomes vary.
     */
    private fun result(vararg instances: InternalInstanceResult) = InternalLoadResult(
        "wf-1", instances.toList(), "lc-1", mapOf("waterfall_type" to "BASIC"), mapOf("cpm_last" to 2.5f),
        CustomProperties(mapOf("screen" to "menu")), null, AdConfiguration(AutorefreshTime.Never),
    )

    // Only this test's placement: an earlier test's SDK may still post to the shared backend.
    private fun events() = synchronized(backend.requests) {
        // Requests without a body or without a placement_id are dropped, because the safe calls
        // yield null, which never equals "inter".
        backend.requests.filter { it.optJSONObject("body")?.optString("placement_id") == "inter" }
    }

    /**
     * getJSONObject cannot throw here, since events() already kept only requests whose body has
     * the placement id.
     */
    private fun bodies(path: String) = events().filter { it.getString("path") == path }.map { it.getJSONObject("body") }

    /**
     * Polls every 10 ms for up to 10 s until at least count events exist, then returns every path
     * with the waterfall prefix stripped. On timeout it returns what did arrive, so the caller's
     * assertEquals shows the real list instead of hanging.
     */
    private fun waitForEvents(count: Int): List<String> {
        val until = System.currentTimeMillis() + 10_000
        while (events().size < count && System.currentTimeMillis() < until) Thread.sleep(10)
        return events().map { it.getString("path").removePrefix("xmediator/waterfall/") }
    }

    /**
     * The first test switches the tracking toggle on and off. Clearing it after every test keeps
     * tracking enabled for later tests even when an assertion fails mid-sequence.
     */
    @After
    fun resetToggles() = XMediatorToggles.setToggles(emptySet())

    @Test
    fun eachAdEventIsPostedInOrderWithTheSessionDeviceUserAndLoadProperties() {
        // The user id and the custom level 3 must come back side by side under user_properties, as
        // the assertions below read both from that object.
        val users = UserPropertiesService().apply { update(UserProperties("user-1", CustomProperties(mapOf("level" to 3)))) }
        // Session id and device come from the real SessionManager and the DataStore-backed xifa
        // provider, so the assertions compare against those same sources instead of fixed strings.
        val payloads = NotificationPayloadFactory(
            "inter", AdType.INTERSTITIAL, AppDetails("app-key", "android", "1.0", "com.example", "2", null), users,
            SessionParamsRepositoryDefault(sessionManager), DeviceProviderDefault(app, DataStoreXIfaProvider(app.xMediatorDataStore)),
        )
        // The repository posts to HostSupplier.host, which has to reach the backend started above
        // for waitForEvents to see anything.
        val service = NotifierService(
            "inter", AdType.INTERSTITIAL, "uuid-1", payloads, NotifierRepositoryDefault(api(HostSupplier.host)),
            StatsRepositoryDefault(StatsSessionStore(sessionManager)), CoroutineDispatchers(),
        )
        // Instance a times out after 30 ms and b fills after 40 ms. a is therefore listed first
        // with error "timeout", and b is the winner partner.
        val filled = result(
            InternalInstanceResult.Failure(instance("a"), 30.milliseconds, InstanceError.Timeout),
            InternalInstanceResult.Success(instance("b"), 40.milliseconds, null),
        )

        service.onLoadResult(filled)
        // The time to show is 120, and the report's last duration, 3 seconds, is expected as
        // time_until_last_check 3000 in milliseconds.
        service.onImpression(filled, 120, AdOpportunityReport(2, 1, 0, 1.seconds, 3.seconds))
        // While the tracking-disabled toggle is set, the click is not posted, which is why "click"
        // is missing from the expected paths.
        XMediatorToggles.setToggles(setOf("xmediator_tracking_disabled"))
        service.onClick(filled, 130)
        XMediatorToggles.setToggles(emptySet())
        // ShowError.AlreadyUsed must be serialized as "already_used" in the impression-error
        // details.
        service.onImpressionError(filled, 120, ShowError.AlreadyUsed)
        service.onEarnedReward(filled, 120)
        // A result whose only instance failed has no winner, so it is posted as unmatched-request
        // with a null winner_partner.
        service.onLoadResult(result(InternalInstanceResult.Failure(instance("a"), 30.milliseconds, InstanceError.Timeout)))

        // The exact list checks both the posting order and that nothing beyond the five expected
        // events, such as the click, was sent.
        assertEquals(
            listOf("matched-request", "impression", "impression-error", "earned-reward", "unmatched-request"),
            waitForEvents(5),
        )
        val impression = bodies("xmediator/waterfall/impression").single()
        assertEquals(sessionManager.sessionId, impression.getString("session_id"))
        assertEquals("interstitial", impression.getString("ad_type"))
        // Reads the xifa again from the same DataStore, so the device object in the body must hold
        // the value the provider stored.
        assertEquals(runBlocking { DataStoreXIfaProvider(app.xMediatorDataStore).provide() }, impression.getJSONObject("device").getString("xifa"))
        assertEquals("user-1", impression.getJSONObject("user_properties").getString("app_user_id"))
        assertEquals(3, impression.getJSONObject("user_properties").getInt("level"))
        assertEquals("menu", impression.getJSONObject("custom_properties").getString("screen"))
        // Index 0 is instance a, whose InstanceError.Timeout is serialized as "timeout".
        assertEquals("timeout", impression.getJSONArray("instances").getJSONObject(0).getString("error"))
        assertEquals("net-b", impression.getJSONObject("result").getJSONObject("winner_partner").getString("name"))
        assertEquals(120, impression.getJSONObject("details").getInt("time_to_show"))
        assertEquals(3000, impression.getJSONObject("ad_opportunity").getInt("time_until_last_check"))
        assertEquals("already_used", bodies("xmediator/waterfall/impression-error").single().getJSONObject("details").getString("error"))
        // isNull is true for an explicit JSON null, matching a load result with no successful
        // instance.
        assertTrue(bodies("xmediator/waterfall/unmatched-request").single().getJSONObject("result").isNull("winner_partner"))
    }

    @Test
    fun aNotificationThatCannotBeSentIsAnHttpError() {
        // The payload is built directly, with an empty result and banner type, because only the
        // repository's failure path is under test.
        val payload = NotificationPayload(
            "inter", "s", AppDetails("k", "android", "1", "b", "1", null), result(), UserProperties(), AdType.BANNER,
            Device("", "x", ""), null,
        )
        // Nothing listens on port 1 of the loopback address, so the call fails. notify must return
        // Either.Error with HttpError.Unexpected rather than throw, which the cast below checks.
        val sent = runBlocking { NotifierRepositoryDefault(api("http://127.0.0.1:1/")).notify(Event.Click, payload) }
        assertTrue((sent as Either.Error).error is HttpError.Unexpected)
    }
}
