/*
 * Stand-in for the FlyMob SDK (com.flymob.sdk), which the app reaches only through this
 * interstitial: only the members that the app's code calls. A load runs on the main looper and
 * calls the listeners: it fills for a positive app id and fails with status 400 otherwise. A
 * loaded ad, once shown, is shown and then closed.
 */
package com.flymob.sdk.common.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flymob.sdk.common.ads.FailResponse;

import java.util.ArrayList;
import java.util.List;

public class FlyMobInterstitial {

	private static final int BAD_REQUEST = 400;

	private final int appId;
	private final List<IFlyMobInterstitialListener> listeners = new ArrayList<IFlyMobInterstitialListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean loaded;

	public FlyMobInterstitial(Context context, int appId) {
		this.appId = appId;
	}

	public void addListener(IFlyMobInterstitialListener listener) {
		listeners.add(listener);
	}

	public void load() {
		main.post(() -> {
			loaded = appId > 0;
			for (IFlyMobInterstitialListener listener : listeners) {
				if (loaded) {
					listener.loaded(this);
				} else {
					listener.failed(this, new FailResponse(BAD_REQUEST));
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			main.post(() -> {
				for (IFlyMobInterstitialListener listener : listeners) {
					listener.shown(this);
					listener.closed(this);
				}
			});
		}
	}
}
