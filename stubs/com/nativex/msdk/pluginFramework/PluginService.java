/*
 * Stand-in for the ad SDK's plugin host service (com.nativex.msdk, not in the tree): a Service that
 * makes its plugin manager the current one when it is created.
 */
package com.nativex.msdk.pluginFramework;

import android.app.Service;

public abstract class PluginService extends Service {

	public abstract PluginManager createPluginManager();

	@Override
	public void onCreate() {
		super.onCreate();
		PluginManager.instance = createPluginManager();
	}
}
