/* Stand-in for the Chartboost Mediation SDK's ad exception (see HeliumStandIn): an error as an exception. */
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationAdException extends Exception {

	private final ChartboostMediationError error;

	public ChartboostMediationAdException(ChartboostMediationError error) {
		super(error.getCode() + ": " + error.getMessage());
		this.error = error;
	}

	public ChartboostMediationError getChartboostMediationError() {
		return error;
	}
}
