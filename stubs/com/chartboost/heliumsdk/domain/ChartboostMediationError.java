/*
 * Stand-in for the Chartboost Mediation SDK's errors (see HeliumStandIn): the ones the stand-in gives.
 * Codes and texts are the stand-in's own.
 */
package com.chartboost.heliumsdk.domain;

public enum ChartboostMediationError {
	NOT_STARTED("CM_1", "The SDK is not started.", "A load or show came before a successful start.", "Start the SDK first."),
	INITIALIZATION_FAILED("CM_2", "The SDK did not start.", "The app id or signature was refused.", "Check the app id and signature."),
	NO_FILL("CM_3", "No fill.", "No bidder won the placement's auction.", "Try again later."),
	SHOW_FAILED("CM_4", "The ad can't be shown.", "The ad was shown or invalidated before, or failed to show.", "Load another ad.");

	private final String code;
	private final String message;
	private final String cause;
	private final String resolution;

	ChartboostMediationError(String code, String message, String cause, String resolution) {
		this.code = code;
		this.message = message;
		this.cause = cause;
		this.resolution = resolution;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getCause() {
		return cause;
	}

	public String getResolution() {
		return resolution;
	}
}
