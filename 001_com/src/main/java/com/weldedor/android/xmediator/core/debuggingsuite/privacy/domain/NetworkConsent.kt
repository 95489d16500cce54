package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

/**
 * A network and its consent vendor id, null when it has none.
 */
data class NetworkConsent(val name: String, val vendorId: Int?)
