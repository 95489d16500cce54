package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd

/**
 * An interstitial or rewarded ad won in a bid: the loaded ad and the placement it was bid for.
 */
internal class FullscreenParams(val ad: ChartboostMediationFullscreenAd, val placementId: String)
