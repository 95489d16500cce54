package com.weldedor.android.xmediator.core.domain.context

/**
 * Told the eCPM of the ad that takes a placement's place after the fast first ad was handed out;
 * keeps the last one per placement.
 */
internal class NotifiedEcpmService {
    private val ecpms = mutableMapOf<String, Float>()

    @Synchronized
    fun notifiedUpdate(placementId: String, ecpm: Float) {
        ecpms[placementId] = ecpm
    }
}
