package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException

/**
 * What a banner load told: the winning bid's info, the load id, and the error of a failed load.
 */
internal data class HeliumBannerResult(
    val winningBidInfo: Map<String, String>,
    val loadId: String?,
    val error: ChartboostMediationAdException?,
)
