package com.drabenex.xmediator.mediation.inmobi

/**
 * What an InMobi banner is loaded with: its placement id, a long, given as text or as a number.
 */
internal class InMobiLoadParams(
    val placementId: Long,
) {
    companion object {
        /**
         * Returns null when placement_id is missing or not a whole number.
         */
        fun createFrom(params: Map<String, Any?>): InMobiLoadParams? {
            val placementId: Long = when (val id = params["placement_id"]) {
                is Number -> id.toLong()
                is String -> id.toLongOrNull()
                else -> null
            } ?: return null
            return InMobiLoadParams(placementId)
        }
    }
}
