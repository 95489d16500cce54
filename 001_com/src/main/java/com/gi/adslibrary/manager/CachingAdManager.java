package com.gi.adslibrary.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An ad provider's manager whose interstitials can be shown at once or cached and shown later.
 * While caching is on, a manager keeps a loaded interstitial in cachedInterstitial (or, for a
 * placement, cachedInterstitialPlacement) instead of showing it.
 */
public abstract class CachingAdManager {

	protected boolean isCacheActivated;
	/** Whether the interstitial being cached is for a placement. */
	protected boolean isPlacementCache;
	protected InterstitialAd cachedInterstitial;
	protected InterstitialAd cachedInterstitialPlacement;

	public abstract String getConfigTag();

	public abstract void setup(PublicityData provider, Activity activity, ViewGroup adContainer) throws ConfigAdsException;

	public abstract void showBanner() throws ConfigAdsException;

	/**
	 * Loads an interstitial; whether it is then shown or kept depends on isCacheActivated.
	 */
	public abstract void showInterstitial(boolean cache) throws ConfigAdsException;

	public abstract ShowAdProviderDelayedTask getDelayedTask(Activity activity, PublicityData provider, ViewGroup adContainer, long delay);

	public void cacheInterstitial() throws ConfigAdsException {
		isCacheActivated = true;
		isPlacementCache = false;
		showInterstitial(true);
	}

	public void cacheInterstitialPlacement() throws ConfigAdsException {
		isCacheActivated = true;
		isPlacementCache = true;
		showInterstitial(true);
	}

	public void showInterstitial() throws ConfigAdsException {
		isCacheActivated = false;
		showInterstitial(false);
	}

	public void showInterstitialPlacement() throws ConfigAdsException {
		isCacheActivated = false;
		showInterstitial(false);
	}

	/** Shows the cached interstitial once, if it has loaded. */
	public void showCachedInterstitial() {
		if (cachedInterstitial != null && cachedInterstitial.isLoaded()) {
			cachedInterstitial.show();
		}
		cachedInterstitial = null;
	}

	/** Shows the cached placement interstitial once, if it has loaded. */
	public void showCachedInterstitialPlacement() {
		if (cachedInterstitialPlacement != null && cachedInterstitialPlacement.isLoaded()) {
			cachedInterstitialPlacement.show();
		}
		cachedInterstitialPlacement = null;
	}
}
