/*
 * Builds typed ad-load settings from a map and returns null unless placement_id is a non-blank
 * String. The other entries are optional and never cause a rejection.
 */
package com.drabenex.xmediator.mediation.vungle

internal class VungleLoadParams(
    val placementId: String,
    val test: Boolean,
    val verbose: Boolean,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val adMarkup: String?
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): VungleLoadParams? {
            val placementId: String? = params["placement_id"] as? String
            // The flag counts only as a String equal to "true", ignoring case; a real Boolean
            // value in the map is read as false.
            val test: Boolean = (params["test"] as? String)?.toBoolean() ?: false
            val verbose: Boolean = (params["verbose"] as? String)?.toBoolean() ?: false
            val hasUserConsent: Boolean? = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell: Boolean? = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val adMarkup: String? = params["ad_markup"] as? String

            // After this check, the smart cast lets placementId pass as a non-null String.
            if (placementId.isNullOrBlank()) {
                return null
            }

            return VungleLoadParams(
                placementId,
                test,
                verbose,
                hasUserConsent,
                doNotSell,
                adMarkup
            )
        }
    }
}
