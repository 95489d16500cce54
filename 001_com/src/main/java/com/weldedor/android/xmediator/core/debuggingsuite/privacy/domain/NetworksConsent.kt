package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

/**
 * The networks grouped by the consent the app's CMP stored for them; not available before the SDK
 * is initialized.
 */
sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val unavailableNetworks: List<NetworkConsent>,
        val tcfNotGrantedNetworks: List<NetworkConsent>,
        val acNotGrantedNetworks: List<NetworkConsent>,
        val tcfGrantedNetworks: List<NetworkConsent>,
        val acGrantedNetworks: List<NetworkConsent>,
    ) : NetworksConsent()
}
