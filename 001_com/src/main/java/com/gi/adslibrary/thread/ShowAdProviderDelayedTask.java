/*
 * Runs one delayed provider swap: execute posts a single runnable to the main looper. The runnable
 * empties the container, sets the manager up with the provider and shows its banner. Each call to
 * execute posts a new runnable.
 */
package com.gi.adslibrary.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.manager.CachingAdManager;

/**
 * Shows a provider's banner in the ads container once a delay has passed, on the main thread.
 */
public class ShowAdProviderDelayedTask {

	private static final String TAG = ShowAdProviderDelayedTask.class.getSimpleName();

	private final CachingAdManager manager;
	private final Activity activity;
	private final PublicityData provider;
	private final ViewGroup adContainer;
	private final long delay;

	public ShowAdProviderDelayedTask(CachingAdManager manager, Activity activity, PublicityData provider, ViewGroup adContainer, long delay) {
		this.manager = manager;
		this.activity = activity;
		this.provider = provider;
		this.adContainer = adContainer;
		this.delay = delay;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// The container is cleared first so that the new banner does not stack on the
					// old views, and setup receives an empty container.
					adContainer.removeAllViews();
					manager.setup(provider, activity, adContainer);
					manager.showBanner();
				} catch (ConfigAdsException e) {
					// A setup or show failure is only logged, and the container is left empty.
					Log.e(TAG, "Provider " + provider.getName() + " could not be shown", e);
				}
			}
		}, delay);
	}
}
