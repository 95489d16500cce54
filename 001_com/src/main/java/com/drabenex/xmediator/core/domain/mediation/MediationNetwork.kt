/*
 * Describes an ad network that can be initialised and that builds banner, interstitial and
 * rewarded adapters. Each factory returns Either.Error(UnsupportedType) unless the network
 * overrides it, so a network only implements the formats it supports. The activity comes as a
 * WeakReference, so holding the parameter does not keep the activity alive.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

interface MediationNetwork : InitializableNetwork {

    /**
     * Only banners take a BannerSize. The params map is passed through to the network and is not
     * read here.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = Either.Error(
        AdapterLoadError.UnsupportedType
    )

    suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = Either.Error(
        AdapterLoadError.UnsupportedType
    )

    suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = Either.Error(
        AdapterLoadError.UnsupportedType
    )
}
