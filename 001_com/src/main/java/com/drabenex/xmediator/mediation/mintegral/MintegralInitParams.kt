/*
 * Reads the SDK's start params: two non-blank credentials, or an InvalidConfiguration error,
 * together with the consent flags read from the same map.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val consent: Consent,
) {
    companion object {
        /**
         * app_id and app_key must be non-blank strings, else InvalidConfiguration.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralInitParams> {
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            // isNullOrBlank smart-casts both values, so past this check they are non-null Strings;
            // a missing key, a non-String value, or an empty or whitespace-only string all fail.
            if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(MintegralInitParams(appId, appKey, Consent.createFrom(params)))
        }
    }
}
