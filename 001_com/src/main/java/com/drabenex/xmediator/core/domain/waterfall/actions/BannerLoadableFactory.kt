/*
 * Builds Loadables for banner instances. It asks the network wrapper for a banner adapter of the
 * size fixed at construction, passing the instance params, application and activity reference. A
 * successful adapter is wrapped in BannerAdapterWrapper and returned as the Loadable, and any
 * error from the wrapper is passed on as is.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

import java.lang.ref.WeakReference

/**
 * One factory serves one banner size, so every adapter it creates shares that size.
 */
internal class BannerLoadableFactory(private val bannerSize: Banner.Size) : LoadableFactory {

    override suspend fun create(
        wrapper: MediationNetworkWrapper,
        configuration: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // Both branches rebuild the Either, so the result has Loadable as its success type instead
        // of the raw banner adapter.
        return when (
            val either = wrapper.createBannerAdapter(
                bannerSize,
                configuration.params,
                application,
                reference
            )
        ) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(
                BannerAdapterWrapper(
                    either.value
                )
            )
        }
    }
}
