/* Stand-in for the Chartboost Mediation SDK's show result (see HeliumStandIn): the error, null when the ad shows. */
package com.chartboost.heliumsdk.ad;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

public class ChartboostMediationAdShowResult {

	private final ChartboostMediationError error;

	ChartboostMediationAdShowResult(ChartboostMediationError error) {
		this.error = error;
	}

	public ChartboostMediationError getError() {
		return error;
	}
}
