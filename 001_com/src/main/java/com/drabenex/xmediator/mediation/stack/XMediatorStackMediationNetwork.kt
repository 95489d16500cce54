/*
 * Turns the core's params into BidMachine calls. initialize suspends until the SDK's init callback
 * fires, and isInitialized reads the SDK's own flag. The two factories fail with
 * InvalidConfiguration when placement_id is unusable, and otherwise pass a request built here,
 * with the Application, to the matching adapter. This class keeps no state of its own.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.utils.getStack
import io.bidmachine.BidMachine
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Stack (BidMachine) as the core loads it by class name: starts the SDK with the partner's
 * source_id, and makes each interstitial or rewarded ad from a request for the instance's
 * placement_id.
 */
class XMediatorStackMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // A missing, non-String or blank source_id ends init here with InvalidConfiguration,
        // before the SDK is touched. For example, {"source_id": 42} fails because the Int is not a
        // String.
        val sourceId = (params["source_id"] as? String)?.takeIf { it.isNotBlank() } ?: run {
            XMediatorLogger.error(Category.getStack()) { "onFailedToCreateInitParams: with params -> $params" }
            return error(AdapterLoadError.InvalidConfiguration)
        }
        // wrapCallback suspends the caller until the init callback resumes it. The callback
        // carries no error, so success is the only result this path resumes with.
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            BidMachine.initialize(applicationContext, sourceId) { safeContinuation.resume(success(Unit)) }
        }
    }

    /**
     * Ignores params and context, so the answer reflects the SDK's own state, not whether
     * initialize here was called.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(BidMachine.isInitialized())

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // The check runs before the request exists, so a bad placement_id never reaches BidMachine
        // and no adapter is built.
        val placementId = placementId(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(StackInterstitialAdapter(InterstitialRequest(placementId), application))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same rule as the interstitial: a missing, non-String or blank placement_id yields
        // InvalidConfiguration before any RewardedRequest is made.
        val placementId = placementId(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(StackRewardedAdapter(RewardedRequest(placementId), application))
    }

    /**
     * Null when placement_id is missing, not a String, or blank.
     */
    private fun placementId(params: Map<String, Any?>): String? =
        (params["placement_id"] as? String)?.takeIf { it.isNotBlank() }
}
