/*
 * Provides a MediationNetwork that the waterfall tests load by its class name; initialization
 * always succeeds and every interstitial adapter it creates reports ready, so only the instance's
 * "mode" param decides how a load ends.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A network the backend stand-in names by classname: each ad fills, fails or never answers as its
 * instance's "mode" param says.
 */
class TestNetwork : MediationNetwork {
    override suspend fun initialize(params: Map<String, Any?>, applicationContext: Context, activity: WeakReference<Activity>) = success(Unit)

    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) = success(true)

    /**
     * A missing mode becomes the string "null" through toString. It matches no branch in onLoad,
     * so that ad behaves like "silent".
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>, application: Application, activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = success(TestAd(params["mode"].toString()))

    /**
     * Showing and destroying do nothing, since the tests only resolve loads.
     */
    class TestAd(private val mode: String) : InterstitialAdapter() {
        override fun isReady() = true
        override fun onShowed(activity: Activity) {}
        override fun onDestroy() {}
        // "fill" reports creative "creative-1", and "fail" reports RequestFailed with code 3 and
        // name no_fill, which tests see as "3_no_fill". Any other mode calls nothing, so the load
        // ends only through the loader's timeout. A null listener also means nothing is reported.
        override fun onLoad() {
            when (mode) {
                "fill" -> loadListener?.onLoaded("creative-1")
                "fail" -> loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(3, "no_fill"))
            }
        }
    }
}
