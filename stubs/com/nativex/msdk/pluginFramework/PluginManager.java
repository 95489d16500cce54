/*
 * Stand-in for the ad SDK's plugin manager (com.nativex.msdk, not in the tree): hosts the download
 * provider while the service runs; it keeps its running state and start count, and binds through
 * one Binder.
 */
package com.nativex.msdk.pluginFramework;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.nativex.msdk.base.download.DownloadProvider;

public class PluginManager {

	public static PluginManager instance;

	public static class ProviderWrapper {
		public final DownloadProvider provider;

		public ProviderWrapper(DownloadProvider provider) {
			this.provider = provider;
		}
	}

	public final ProviderWrapper providerWrapper;
	public final Binder binder = new Binder();
	public boolean running;
	public int starts;

	public PluginManager(ProviderWrapper providerWrapper) {
		this.providerWrapper = providerWrapper;
	}

	public void onCreate() {
		running = true;
	}

	public IBinder onBind() {
		return binder;
	}

	public int onStartCommand(Intent intent) {
		starts++;
		return Service.START_STICKY;
	}

	public void onDestroy() {
		running = false;
	}
}
