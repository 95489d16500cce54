package com.drabenex.xmediator.mediation.pangle.entities

/**
 * The Pangle placement a waterfall banner loads from.
 */
class PangleLoadParams(val placementId: String) {

    companion object {
        /**
         * Returns null when placement_id is missing, not a String, or blank.
         */
        fun createFrom(params: Map<String, Any?>): PangleLoadParams? =
            (params["placement_id"] as? String)?.takeIf { it.isNotBlank() }?.let { PangleLoadParams(it) }
    }
}
