/*
 * Checks the text settings needed to start Chartboost. createFrom succeeds only when both the app
 * id and the app signature are present and not blank. Otherwise it logs the given map and returns
 * InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
    val verbose: Boolean,
) {

    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, ChartboostInitParams> {
            params?.let {
                val appId: String? = params["app_id"]
                val appSignature: String? = params["app_signature"]
                // toBoolean is true only for "true", in any case, so "1", "yes" or a missing key
                // all give false.
                val verbose: Boolean = params["verbose"]?.toBoolean() ?: false

                // A value such as "  " counts as missing. A null map skips this block and goes
                // straight to the error.
                if (!appId.isNullOrBlank() && !appSignature.isNullOrBlank()) {
                    return success(
                        ChartboostInitParams(
                            appId = appId,
                            appSignature = appSignature,
                            verbose = verbose
                        )
                    )
                }
            }

            // Reached for a null map or for a missing or blank id or signature.
            XMediatorLogger.error(Category.chartboost) { "onFailedToCreateInitParams: with params -> $params" }
            return error(AdapterLoadError.InvalidConfiguration)
        }
    }
}
