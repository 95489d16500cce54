/*
 * Stand-in for the FlyMob SDK's load failure (see interstitial.FlyMobInterstitial).
 */
package com.flymob.sdk.common.ads;

public class FailResponse {

	private final int statusCode;

	public FailResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
