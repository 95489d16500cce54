package com.drabenex.xmediator.core.domain.tracking

/**
 * The device a request comes from: the advertising id (empty when tracking is limited), the SDK's
 * own install id, the hashed Android id, and the device properties (model, OS, connection...).
 */
data class Device(
    val ifa: String,
    val xifa: String,
    val deviceId: String,
    val properties: Map<String, Any?> = emptyMap(),
)
