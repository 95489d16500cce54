/*
 * Turns a deprecated NetworkInfo snapshot into the connection-type map that both network services
 * store. The top-level type separates no network, Wi-Fi and mobile. Mobile links are then graded
 * by their telephony subtype into a 2G, 3G, 4G or 5G bucket.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.mapOf

/**
 * The NetworkInfo type and subtype accessors are deprecated, hence the suppression.
 */
@Suppress("DEPRECATION")
object ConnectivityClassifier {

    fun getType(networkInfo: NetworkInfo?): Map<String, String> {
        return when {
            // Null means the caller found no active network, so it reports unavailable.
            networkInfo == null -> NetworkType.UNAVAILABLE.mapOf()
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI.mapOf()
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> {
                // For example, TYPE_MOBILE with subtype NETWORK_TYPE_HSPA yields MOBILE_3G.
                val type = networkInfo.subtype.subtypeToType()
                type.mapOf()
            }
            else -> NetworkType.MOBILE_UNKNOWN.mapOf()
        }
    }

    /**
     * Maps a TelephonyManager subtype to a generation bucket. IWLAN counts as Wi-Fi even under a
     * mobile top-level type. UNKNOWN and any unlisted subtype become MOBILE_UNKNOWN.
     */
    private fun Int.subtypeToType() = when (this) {
        // 2G
        TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_CDMA -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EDGE -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_GPRS -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.MOBILE_2G

        // 3G
        TelephonyManager.NETWORK_TYPE_UMTS -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.MOBILE_3G

        // 4G
        TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.MOBILE_4G

        // Calls over Wi-Fi
        TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.WIFI

        TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkType.MOBILE_UNKNOWN

        // 5G
        TelephonyManager.NETWORK_TYPE_NR -> NetworkType.MOBILE_5G

        else -> NetworkType.MOBILE_UNKNOWN
    }
}
