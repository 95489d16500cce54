/*
 * Decouples the ad format from the loading flow: given an initialised network wrapper and an
 * instance configuration, each implementation yields a Loadable or an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import java.lang.ref.WeakReference

internal interface LoadableFactory {

    /**
     * AdapterLoader calls this only after initIfRequired has succeeded, and it passes params that
     * already carry the ad instance ids.
     */
    suspend fun create(
        wrapper: MediationNetworkWrapper,
        configuration: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable>
}
