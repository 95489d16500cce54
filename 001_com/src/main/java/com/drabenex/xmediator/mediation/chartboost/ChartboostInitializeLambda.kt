/*
 * Adapts the Chartboost start callback into an Either result delivered through a SafeContinuation,
 * so the caller receives either success or AdapterLoadError.Initialization.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

// Starts the Chartboost SDK and resumes the continuation with the start result.
internal class ChartboostInitializeLambda(
    private val applicationContext: Context,
    private val initParams: ChartboostInitParams
) :
    (SafeContinuation<Either<AdapterLoadError, Unit>>) -> Unit {

    override fun invoke(safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>) {
        Chartboost.startWithAppId(applicationContext, initParams.appId, initParams.appSignature) {
            // A null callback argument means the start succeeded; any non-null value is a start
            // error, logged with its code name and exception message before failing with
            // Initialization.
            when (it) {
                null -> {
                    safeContinuation.resume(success(Unit))
                }
                else -> {
                    XMediatorLogger.warning(Category.chartboost) { "onFailedToInit: with code ${it.code.name} -> ${it.exception?.message}" }
                    safeContinuation.resume(error(AdapterLoadError.Initialization))
                }
            }
        }
        // Set after the start call is issued rather than inside its callback, so it runs
        // regardless of the start outcome; verbose chooses ALL, otherwise INTEGRATION.
        Chartboost.setLoggingLevel(if (initParams.verbose) LoggingLevel.ALL else LoggingLevel.INTEGRATION)
    }
}
