/*
 * Adapts Tappx to the mediation core without any SDK start: initialize only pushes consent, and
 * isInitialized is always true. Each factory runs loadParams, which applies consent again from the
 * same params and then parses them. A parse error is returned unchanged, and a success is wrapped
 * in the matching banner, interstitial or rewarded adapter. Null values are dropped from the
 * params before both consent and parsing.
 */
package com.drabenex.xmediator.mediation.tappx

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.mediation.TappxBannerAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxInterstitialAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxRewardedAdapter
import com.drabenex.xmediator.mediation.tappx.utils.SharedPreferencesProvider
import com.drabenex.xmediator.mediation.tappx.utils.applyConsent
import com.tappx.sdk.android.Tappx
import java.lang.ref.WeakReference

/**
 * Tappx as the core finds it by its class name. Tappx needs no start-up: each ad carries the app
 * key. The consent in the params, with the IAB strings stored on the device, goes to Tappx's privacy
 * manager at init and before each ad.
 */
class XMediatorTappxMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Consent is pushed here as well as before each ad, so the privacy manager holds it even
        // before the first ad is created.
        applyConsent(params, applicationContext)
        return success(Unit)
    }

    /**
     * There is no SDK state to check, so this is true whatever the params are.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(true)

    /**
     * Any parse error from loadParams is returned as it is; only valid params reach the adapter,
     * which also gets the banner size.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = when (val loadParams = loadParams(params, application)) {
        is Either.Error -> loadParams
        is Either.Success -> success(TappxBannerAdapter(loadParams.value, bannerSize, application))
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = when (val loadParams = loadParams(params, application)) {
        is Either.Error -> loadParams
        is Either.Success -> success(TappxInterstitialAdapter(loadParams.value, application))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = when (val loadParams = loadParams(params, application)) {
        is Either.Error -> loadParams
        is Either.Success -> success(TappxRewardedAdapter(loadParams.value, application))
    }

    /** Applies the consent, then reads the load params from the values as text ("test": true gives "true"). */
    private fun loadParams(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, TappxLoadParams> {
        // Consent is applied before parsing, so it reaches the privacy manager even when the
        // params then fail to parse.
        applyConsent(params, context)
        // Nulls are removed first, so a key with a null value reaches createFrom as absent, not as
        // the text "null"; other values become their toString, so 5 gives "5".
        return TappxLoadParams.createFrom(params.present().mapValues { it.value.toString() })
    }

    /**
     * Both initialize and loadParams call this, so consent is read again from each call's own
     * params, without null values.
     */
    private fun applyConsent(params: Map<String, Any?>, context: Context) =
        Tappx.getPrivacyManager(context).applyConsent(params.present(), SharedPreferencesProvider(context))

    /**
     * Keeps only the entries with non-null values, in a new map; for example, {a=1, b=null} gives
     * {a=1}.
     */
    private fun Map<String, Any?>.present(): Map<String, Any> = mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
