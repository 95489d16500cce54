/* Stand-in for the Chartboost Mediation SDK's full-screen ad listener (see HeliumStandIn): what a shown ad reports. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

public interface ChartboostMediationFullscreenAdListener {
	void onAdExpired(ChartboostMediationFullscreenAd ad);

	void onAdClicked(ChartboostMediationFullscreenAd ad);

	void onAdRewarded(ChartboostMediationFullscreenAd ad);

	void onAdImpressionRecorded(ChartboostMediationFullscreenAd ad);

	void onAdClosed(ChartboostMediationFullscreenAd ad, ChartboostMediationAdException error);
}
