/*
 * Stand-in for the ad SDK's controller (com.nativex.msdk, not in the tree): the app id that the SDK
 * was set up with (none here).
 */
package com.nativex.msdk.base.controller;

public class SdkController {

	private static final SdkController INSTANCE = new SdkController();
	public String appId;

	public static SdkController getInstance() {
		return INSTANCE;
	}

	public String getAppId() {
		return appId;
	}
}
