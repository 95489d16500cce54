package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The consent an init or a load carries in its params: the keys the core adds, and the
 * child-directed flag that the backend's params may give.
 */
internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        /**
         * On while the toggle adapter_consent_resolver is: the consent then comes from the CMP's
         * TCF string for tcfVendorId.
         */
        val isConsentResolverEnabled: Boolean? get() = XMediatorToggles.isConsentResolverEnabled

        /**
         * Mintegral's id in the IAB global vendor list.
         */
        val tcfVendorId: Int? = 867

        fun createFrom(params: Map<String, Any?>) = Consent(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
            doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
            isChildDirected = params["com_drabenex_xmediator_is_child_directed"] as? Boolean,
        )
    }
}
