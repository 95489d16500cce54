package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Holds configuration parameters required to load ads using the Tappx SDK.
 *
 * @property appKey The Tappx application key.
 * @property endpoint Optional endpoint passed to the Tappx ad request.
 * @property test Whether test ads should be requested.
 */
data class TappxLoadParams(
    val appKey: String,
    val endpoint: String?,
    val test: Boolean,
) {
    companion object {
        /**
         * Creates an instance of [TappxLoadParams] from a map of parameters.
         *
         * @param params Map containing the configuration values.
         * @return [Either] an [AdapterLoadError] if parameters are invalid, or a [TappxLoadParams] instance.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, TappxLoadParams> {
            val appKey: String? = params["app_key"]
            val endpoint: String? = params["endpoint"]
            // Only the exact lowercase string "true" enables test ads. A missing key, "TRUE" or
            // "1" all give false.
            val isTestAd: Boolean = params["test"] == "true"

            // A missing, empty or whitespace-only app key fails with InvalidConfiguration. The
            // endpoint is never checked and may be null or blank.
            val loadParams = if (!appKey.isNullOrBlank()) {
                success(TappxLoadParams(appKey, endpoint, isTestAd))
            } else {
                error(AdapterLoadError.InvalidConfiguration)
            }

            return loadParams
        }
    }
}
