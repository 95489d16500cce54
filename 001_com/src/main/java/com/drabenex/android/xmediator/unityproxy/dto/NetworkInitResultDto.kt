package com.drabenex.android.xmediator.unityproxy.dto

/**
 * The Data Transfer Object class for NetworkInitResult.
 */
internal data class NetworkInitResultDto(
    val isSuccess: Boolean,
    val name: String,
    val error: InstanceErrorDto?
)
