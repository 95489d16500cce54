/*
 * Stand-in for the ad SDK's context holder (com.nativex.msdk, not in the tree): keeps the context
 * that the SDK was loaded with.
 */
package com.nativex.msdk.base.controller;

import android.content.Context;

public class SdkContext {

	private static final SdkContext INSTANCE = new SdkContext();
	private Context context;

	public static SdkContext getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getPackageName() {
		return context == null ? null : context.getPackageName();
	}
}
