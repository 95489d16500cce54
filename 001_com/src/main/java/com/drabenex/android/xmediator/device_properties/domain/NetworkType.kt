/*
 * Lists the device's connection kinds; mapOf puts one under the connection-type key as its
 * lowercase name, using Locale.US so casing never depends on the device locale.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

fun NetworkType.mapOf(): Map<String, String> =
    mapOf(
        key(Key.CONNECTION_TYPE) to name.lowercase(Locale.US),
    )

enum class NetworkType {
    UNAVAILABLE,
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G,
    MOBILE_UNKNOWN
}
