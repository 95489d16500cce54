/*
 * Describes the SDK version, an optional client version and the version of each adapter, under
 * snake_case JSON keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

class SdkInfoDto(
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("client_version")
    val clientVersion: String?,
    @SerializedName("adapter_versions")
    val adapterVersions: Map<String, String>
)
