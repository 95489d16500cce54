/*
 * Holds the integration report's values for sharing and turns them into JSON with Gson, which
 * writes each property under its own name. With Gson's default settings, null properties are left
 * out, and the adapter lists become JSON arrays.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * The integration report as it is shared: the app's details and its adapters.
 */
internal data class ShareInfo(
    val appKey: String?,
    val sdkVersion: String?,
    val appVersion: String?,
    val bundleId: String?,
    val ifa: String?,
    val xIfa: String?,
    val consentInformation: ConsentInformation,
    val integrations: List<NetworkStatus.Successful>,
    val missingIntegrations: List<NetworkStatus.MissingAdapter>,
) {
    fun toJsonString(): String = Gson().toJson(this)
}
