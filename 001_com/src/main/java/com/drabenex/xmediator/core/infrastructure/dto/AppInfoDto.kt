/*
 * Carries the app identity sent to the server, with each field written by Gson under a snake_case
 * key.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class AppInfoDto(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("app_version") val appVersion: String
)
