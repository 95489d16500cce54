package com.drabenex.xmediator.mediation.chartboost.entities

import com.chartboost.sdk.Mediation
import com.drabenex.xmediator.core.di.DIComponent

/**
 * A rewarded ad's Chartboost location, and the mediation that asks the SDK for it.
 */
class ChartboostLoadParams(val adLocation: String, val mediation: Mediation) {

    companion object {
        /** The adapter version that the manifest also gives for the network. */
        internal const val ADAPTER_VERSION = "9.8.3.0"

        /**
         * Returns null when location is missing, not a String, or blank.
         */
        fun createFrom(params: Map<String, Any?>): ChartboostLoadParams? {
            val location = params["location"] as? String
            if (location.isNullOrBlank()) return null
            return ChartboostLoadParams(location, Mediation("XMediator", DIComponent.SDK_VERSION, ADAPTER_VERSION))
        }
    }
}
