package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.HeliumBannerAd

/**
 * A banner won in a bid: the loaded banner and the placement it was bid for.
 */
internal class BannerParams(val ad: HeliumBannerAd, val placementId: String)
