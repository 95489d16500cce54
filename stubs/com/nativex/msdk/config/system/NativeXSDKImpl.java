/*
 * Stand-in for the ad SDK's implementation (com.nativex.msdk, not in the tree): starts with its
 * plugin not loaded; loadPlugin keeps the application as the SDK's context and marks it loaded.
 */
package com.nativex.msdk.config.system;

import android.app.Application;

import com.nativex.msdk.NativeXSDK;
import com.nativex.msdk.base.controller.SdkContext;

public class NativeXSDKImpl implements NativeXSDK {

	public volatile PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.INITIAL;

	public PLUGIN_LOAD_STATUS getStatus() {
		return status;
	}

	public void loadPlugin(Application application) {
		SdkContext.getInstance().setContext(application);
		status = PLUGIN_LOAD_STATUS.COMPLETED;
	}
}
