/*
 * Creates interstitial Loadables by handing the instance params, application and activity
 * reference straight to the wrapper's createInterstitialAdapter, with no wrapping and no extra
 * checks.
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

internal class InterstitialLoadableFactory : LoadableFactory {

    override suspend fun create(
        wrapper: MediationNetworkWrapper,
        configuration: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // The wrapper's Either is returned unchanged, so its errors reach AdapterLoader exactly as
        // the network reported them.
        return wrapper.createInterstitialAdapter(configuration.params, application, reference)
    }
}
