/*
 * Runs the core's adapter load path for one instance of the default backend config without
 * starting the whole SDK. NetworkHost builds a wrapper provider over networks found by reflection,
 * answered by a consent repository that always returns the given consent. load turns a JSON
 * instance into a configuration, launches the loader on Dispatchers.Main and pumps the Robolectric
 * main looper until the listener reports. ShowEvents records show and reward callbacks in call
 * order. Callers pick and edit an instance with instance, then pass it to load with a
 * LoadableFactory.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.UptimeClockTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoaderFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterResultListener
import com.drabenex.xmediator.core.domain.waterfall.actions.LoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallAdapterConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingInitializableNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.google.gson.Gson
import java.lang.ref.WeakReference
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.MediationBackendServer

/**
 * The core's waterfall path for one instance of the backend stand-in's start configuration: its network found by class
 * name, started and asked for the ad with the given consent, the ad loaded on the main looper.
 */
class NetworkHost(consent: ConsentInformation) {
    val app = RuntimeEnvironment.getApplication()
    /**
     * Created, started and resumed, so adapters that need a visible activity can use it.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Parsed once per host; instance edits change this object in place, so they last for later
     * calls on the same host.
     */
    private val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
    /**
     * Always returns the consent given to the constructor.
     */
    private val consentRepository = object : CMPEnrichedConsentRepository {
        override suspend fun get() = CMPEnrichedConsent(consent)
    }
    /**
     * Networks are found by reflection, and their wrappers are built with fresh dispatchers, stats
     * over a new session, the fixed consent and the uptime clock.
     */
    private val wrappers = CachingMediationNetworkWrapperProvider(
        ReflectingInitializableNetworkProvider(),
        MediationNetworkWrapperFactory(
            CoroutineDispatchers(), StatsRepositoryDefault(StatsSessionStore(SessionManager(dispatchers = CoroutineDispatchers()))),
            consentRepository, UptimeClockTimeProvider(),
        ),
    )

    /** The placement's first instance, changed by [edit]. */
    fun instance(placementId: String, edit: JSONObject.() -> Unit = {}): JSONObject =
        config.getJSONObject("placements").getJSONObject(placementId).getJSONArray("instances").getJSONObject(0).apply(edit)

    /**
     * Blocks the calling thread until the loader reports a success or a failure, and returns that
     * result.
     */
    internal fun load(instance: JSONObject, factory: LoadableFactory): AdapterLoadResult {
        // A new loader for each call; the activity is only held weakly.
        val loader = AdapterLoaderFactory(wrappers, factory, app, WeakReference(activity), UptimeClockTimeProvider()).createAdapterLoader()
        var result: AdapterLoadResult? = null
        // JSON to DTO through Gson, then to the domain configuration, so the instance's JSON keys
        // must match the DTO's fields.
        val configuration = Gson().fromJson(instance.toString(), WaterfallAdapterConfigurationDTO::class.java).toConfiguration()
        // Under Robolectric, Main runs on the main looper, so this only starts once the looper is
        // pumped below.
        CoroutineScope(Dispatchers.Main).launch {
            loader.loadWithListener(configuration, object : AdapterResultListener {
                override fun onSuccess(success: AdapterLoadResult.Success) { result = success }
                override fun onFailure(failure: AdapterLoadResult.Failure) { result = failure }
                // A timeout is not recorded; only a success or a failure ends the wait below.
                override fun onTimeout(failure: AdapterLoadResult.Failure) = Unit
            })
        }
        // Each round advances the main looper by 10 ms and sleeps 1 ms of real time, so work on
        // other threads can post back.
        while (result == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        return result!!
    }
}

/** Records what an ad tells the core's show and reward listeners. */
class ShowEvents : AdapterShowListener, RewardListener {
    /**
     * Strings for plain callbacks; a show failure is stored as the error object itself.
     */
    val list = mutableListOf<Any>()
    override fun onShowed() { list += "showed" }
    override fun onFailedToShow(adapterShowError: AdapterShowError) { list += adapterShowError }
    override fun onClicked() { list += "clicked" }
    override fun onDismissed() { list += "dismissed" }
    override fun onNetworkImpression() { list += "impression" }
    override fun onEarnReward() { list += "reward" }
}
