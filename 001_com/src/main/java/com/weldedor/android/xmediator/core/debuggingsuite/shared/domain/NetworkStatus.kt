package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * A network's adapter as the integration report shows it: found with its versions, or missing.
 */
internal sealed class NetworkStatus {
    abstract val id: String
    abstract val name: String

    data class Successful(
        override val id: String,
        override val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus()

    data class MissingAdapter(
        override val id: String,
        override val name: String,
        val error: String = "Adapter not found.",
    ) : NetworkStatus()
}
