/*
 * Holds the dependencies and the load timeout that every loader needs, so a waterfall can get an
 * AdapterLoader for each instance without passing them along itself.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import java.lang.ref.WeakReference

/**
 * Makes one AdapterLoader for each instance a waterfall loads, all for the same ad type.
 */
internal class AdapterLoaderFactory(
    private val wrapperProvider: CachingMediationNetworkWrapperProvider,
    private val loadableFactory: LoadableFactory,
    private val application: Application,
    private val activity: WeakReference<Activity>,
    private val timeProvider: TimeProvider,
    private val loadTimeoutMillis: Long = DEFAULT_LOAD_TIMEOUT_MILLIS,
) {
    /**
     * Each call constructs a new AdapterLoader with the same arguments, so no loader is reused
     * from one instance to the next.
     */
    fun createAdapterLoader(): AdapterLoader =
        AdapterLoader(wrapperProvider, loadableFactory, application, activity, timeProvider, loadTimeoutMillis)
}
