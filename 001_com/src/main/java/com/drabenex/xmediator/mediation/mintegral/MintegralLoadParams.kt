package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * One instance's params. bidToken is the token of a won server-side bid (the instance then loads
 * from that bid), null for a waterfall instance.
 */
internal class MintegralLoadParams(
    val unitId: String,
    val placementId: String,
    val bidToken: String?,
    val rewardId: String?,
    val consent: Consent,
) {
    companion object {
        /**
         * unit_id and placement_id must be non-blank strings, else InvalidConfiguration; bid_token
         * and reward_id are optional.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralLoadParams> {
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            if (unitId.isNullOrBlank() || placementId.isNullOrBlank()) {
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(
                MintegralLoadParams(
                    unitId,
                    placementId,
                    params["bid_token"] as? String,
                    params["reward_id"] as? String,
                    Consent.createFrom(params),
                )
            )
        }
    }
}
