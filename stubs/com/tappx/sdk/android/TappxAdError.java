/*
 * Stand-in for the Tappx SDK's load errors (see TappxStandIn).
 */
package com.tappx.sdk.android;

public enum TappxAdError {
	NO_FILL,
	NETWORK_ERROR,
	INTERNAL_ERROR
}
