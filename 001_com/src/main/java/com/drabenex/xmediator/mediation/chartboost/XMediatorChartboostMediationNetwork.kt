/*
 * Starts the Chartboost SDK and builds rewarded adapters for the mediation core. initialize turns
 * the raw params into ChartboostInitParams, passes consent to the SDK, and then suspends until
 * ChartboostInitializeLambda resumes the continuation that wrapCallback supplies.
 * createRewardedAdapter checks the load params, passes consent again, and gives only those params
 * to ChartboostRewardedAdapter. updateConsent is the step both entry points run before the SDK
 * does its work.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.DataUseConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Chartboost as the core loads it by class name: starts the SDK and serves rewarded ads. The
 * user's consent goes to the SDK at start and at each ad.
 */
class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * Null values are dropped before parsing, and other values become text, so {"app_id": 123,
     * "verbose": null} is read as {"app_id": "123"}. A parse error returns at once, with no
     * consent update and no SDK start.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // ChartboostInitParams reads text values, so each given value is passed on as its text.
        val initParams = when (val parsed = ChartboostInitParams.createFrom(params.filterValues { it != null }.mapValues { it.value.toString() })) {
            is Either.Error -> return parsed
            is Either.Success -> parsed.value
        }
        // Consent is passed before the start call, so the SDK already has it when it starts.
        updateConsent(params, applicationContext)
        // The result comes from whatever ChartboostInitializeLambda passes to the safe
        // continuation, not from this method.
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            ChartboostInitializeLambda(applicationContext, initParams)(safeContinuation)
        }
    }

    /**
     * Ignores the params and the context, and reports only whether the SDK has started.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(Chartboost.isSdkStarted())

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // A null from createFrom becomes InvalidConfiguration, and consent is then left as it was.
        val loadParams = ChartboostLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        updateConsent(params, application)
        // The adapter is given only the load params, not the application or the activity
        // reference.
        return success(ChartboostRewardedAdapter(loadParams))
    }

    /**
     * Gives the SDK each consent the core knows (an unknown one is left as the SDK has it) and logs
     * what was given.
     */
    private fun updateConsent(params: Map<String, Any?>, context: Context) {
        // The builder collects only the keys that held a Boolean.
        val log = StringBuilder("Consent given to Chartboost:")
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)?.let {
            // A non-Boolean value, such as the text "true", is skipped by the safe cast above.
            Chartboost.addDataUseConsent(context, DataUseConsent("gdpr", if (it) "1" else "0"))
            log.append(" gdpr=").append(it)
        }
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.let {
            // A do_not_sell value of true maps to opt_out_sale, and false maps to opt_in_sale.
            Chartboost.addDataUseConsent(context, DataUseConsent("ccpa", if (it) "opt_out_sale" else "opt_in_sale"))
            log.append(" do_not_sell=").append(it)
        }
        // The log is written even when neither key matched, and it then holds only the header.
        XMediatorLogger.debug(Category.chartboost, ChartboostConsentLogProvider(log))
    }
}
