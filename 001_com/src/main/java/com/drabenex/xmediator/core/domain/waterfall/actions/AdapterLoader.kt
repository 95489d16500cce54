package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

const val AD_INSTANCE_UUID = "ad_instance_uuid"
const val AD_INSTANCE_IID = "ad_instance_iid"
const val AD_INSTANCE_PARTNER_NAME = "ad_instance_partner_name"

/**
 * How long one instance may take to load before the waterfall moves on.
 */
internal const val DEFAULT_LOAD_TIMEOUT_MILLIS = 10_000L

private val adapterLoaderCategory = Category("ADAPTER-LOADER")

private val Category.Companion.AdapterLoader: Category
    get() = adapterLoaderCategory

// Posts the block to the main looper
private fun runOnMainThread(block: () -> Unit) {
    // A new Handler is made per call. post always queues the block, so it runs later, even when
    // the caller is already on the main thread.
    Handler(Looper.getMainLooper()).post {
        block()
    }
}

/**
 * Loads one waterfall instance: finds its network by classname, initialises it if needed, creates
 * the ad with the instance's params (a client bid's local params back in place of their id, plus
 * this ad instance's id, instance id and partner name), loads it on the main thread and reports how
 * it ended; a failed ad is destroyed. After loadTimeoutMillis it reports a timeout; the ad is then
 * dropped, unless the soft timeout toggle lets a late fill still count.
 */
internal class AdapterLoader(
    private val wrapperProvider: CachingMediationNetworkWrapperProvider,
    private val loadableFactory: LoadableFactory,
    private val application: Application,
    private val activity: WeakReference<Activity>,
    private val timeProvider: TimeProvider,
    private val loadTimeoutMillis: Long = DEFAULT_LOAD_TIMEOUT_MILLIS,
) {
    private var loadable: Loadable? = null

    suspend fun loadWithListener(configuration: WaterfallAdapterConfiguration, listener: AdapterResultListener) {
        val start = timeProvider.nowInMilliseconds()
        fun failure(error: AdapterLoadError) =
            AdapterLoadResult.Failure(configuration, timeProvider.nowInMilliseconds() - start, error)

        val created = when (val wrapper = wrapperProvider.get(configuration.classname)) {
            is Either.Error -> wrapper
            is Either.Success -> when (val init = wrapper.value.initIfRequired(configuration.toInitPartner(), application, activity)) {
                is Either.Error -> init
                is Either.Success -> loadableFactory.create(wrapper.value, configuration.withInstanceParams(), application, activity)
            }
        }
        val ad = when (created) {
            is Either.Error -> return listener.onFailure(failure(created.error))
            is Either.Success -> created.value
        }
        loadable = ad

        val outcome = CompletableDeferred<Either<AdapterLoadError, String?>>()
        ad.loadListener = object : LoadableListener {
            override fun onLoaded(creativeId: String?) {
                outcome.complete(success(creativeId))
            }

            override fun onFailedToLoad(error: AdapterLoadError) {
                outcome.complete(error(error))
            }
        }
        XMediatorLogger.debug(Category.AdapterLoader) { "Loading ${configuration.name} (${configuration.id})" }
        runOnMainThread { ad.load() }

        val result = withTimeoutOrNull(loadTimeoutMillis) { outcome.await() } ?: run {
            listener.onTimeout(failure(AdapterLoadError.Timeout))
            if (!XMediatorToggles.isInstanceSoftTimeoutEnabled) return destroy()
            outcome.await()
        }
        when (result) {
            is Either.Success -> listener.onSuccess(
                AdapterLoadResult.Success(configuration, ad, timeProvider.nowInMilliseconds() - start, result.value)
            )
            is Either.Error -> {
                destroy()
                listener.onFailure(failure(result.error))
            }
        }
    }

    fun destroy() {
        loadable?.let { ad -> runOnMainThread { ad.destroy() } }
        loadable = null
    }

    private fun WaterfallAdapterConfiguration.withInstanceParams() = copy(
        params = LocalParamsPrebidRepository.restore(params) + mapOf(
            AD_INSTANCE_UUID to UUID.randomUUID().toString(),
            AD_INSTANCE_IID to id,
            AD_INSTANCE_PARTNER_NAME to name,
        )
    )
}
