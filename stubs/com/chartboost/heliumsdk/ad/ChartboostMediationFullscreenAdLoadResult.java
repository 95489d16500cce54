/* Stand-in for the Chartboost Mediation SDK's full-screen load result (see HeliumStandIn): the ad (null on an error) and the load's id. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationFullscreenAdLoadResult extends AdLoadResult {

	private final ChartboostMediationFullscreenAd ad;
	private final String loadId;

	public ChartboostMediationFullscreenAdLoadResult(ChartboostMediationFullscreenAd ad, String loadId, ChartboostMediationError error) {
		super(error);
		this.ad = ad;
		this.loadId = loadId;
	}

	public ChartboostMediationFullscreenAd getAd() {
		return ad;
	}

	public String getLoadId() {
		return loadId;
	}
}
