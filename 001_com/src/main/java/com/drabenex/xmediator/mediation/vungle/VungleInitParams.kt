/*
 * Turns a loosely typed initialization map into typed settings. It returns null when the map is
 * null or its app id is missing, blank or not a String.
 */
package com.drabenex.xmediator.mediation.vungle

internal class VungleInitParams(
    val appId: String,
    val test: Boolean,
    val verbose: Boolean,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): VungleInitParams? {
            params?.let {
                val appId: String? = it["app_id"] as? String
                // Only the String "true", in any case, yields true; a real Boolean or any other
                // value falls back to false.
                val test: Boolean = (it["test"] as? String)?.toBoolean() ?: false
                val verbose: Boolean = (it["verbose"] as? String)?.toBoolean() ?: false
                val hasUserConsent: Boolean? = it["com_drabenex_xmediator_has_user_consent"] as? Boolean
                val doNotSell: Boolean? = it["com_drabenex_xmediator_do_not_sell"] as? Boolean
                if (appId.isNullOrBlank().not()) {
                    return VungleInitParams(appId!!, test, verbose, hasUserConsent, doNotSell)
                }
            }
            return null
        }
    }
}
