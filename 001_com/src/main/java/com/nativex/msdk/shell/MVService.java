/*
 * A plugin framework service that forwards its lifecycle calls (create, bind, start, destroy) to
 * the shared PluginManager.instance; createPluginManager builds that manager around a wrapped
 * DownloadProvider.
 */
package com.nativex.msdk.shell;

import android.content.Intent;
import android.os.IBinder;

import com.nativex.msdk.base.download.DownloadProvider;
import com.nativex.msdk.base.utils.LogUtil;
import com.nativex.msdk.pluginFramework.PluginService;
import com.nativex.msdk.pluginFramework.PluginManager;

public class MVService extends PluginService {
	@Override
	public void onCreate() {
		super.onCreate();
		PluginManager.instance.onCreate();
	}

	@Override
	public final PluginManager createPluginManager() {
		PluginManager pm = null;
		try {
			DownloadProvider provider = new DownloadProvider();
			pm = new PluginManager(new PluginManager.ProviderWrapper(provider));
		} catch (Exception e) {
			LogUtil.logException("Download", "Find Provider Error", e);
		}
		return pm;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return PluginManager.instance.onBind();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The manager chooses the restart mode returned to Android.
		return PluginManager.instance.onStartCommand(intent);
	}

	@Override
	public void onDestroy() {
		PluginManager.instance.onDestroy();
	}
}
