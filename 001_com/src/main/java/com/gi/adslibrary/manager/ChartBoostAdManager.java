package com.gi.adslibrary.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;

/**
 * The ChartBoost publisher. Its ads reach the app through AdMob mediation, so its publisher id is
 * an AdMob ad unit and AdmobAdManager sets up and shows them. Its own part is the delayed swap:
 * after the default provider has shown for a while, its task shows the ChartBoost publisher.
 */
public class ChartBoostAdManager extends CachingAdManager {

	public static final String CONFIG_TAG = "chartboost";

	private static ChartBoostAdManager thisManager;

	public static ChartBoostAdManager getInstance() {
		if (thisManager == null) {
			thisManager = new ChartBoostAdManager();
		}
		return thisManager;
	}

	@Override
	public String getConfigTag() {
		return CONFIG_TAG;
	}

	@Override
	public void setup(PublicityData provider, Activity activity, ViewGroup adContainer) throws ConfigAdsException {
		AdmobAdManager.getInstance().setup(provider, activity, adContainer);
	}

	@Override
	public void showBanner() throws ConfigAdsException {
		AdmobAdManager.getInstance().showBanner();
	}

	/** AdmobAdManager loads the interstitial, so it keeps this manager's cache flags and the cached ad. */
	@Override
	public void showInterstitial(boolean cache) throws ConfigAdsException {
		AdmobAdManager admob = AdmobAdManager.getInstance();
		admob.isCacheActivated = isCacheActivated;
		admob.isPlacementCache = isPlacementCache;
		admob.showInterstitial(cache);
	}

	@Override
	public void showCachedInterstitial() {
		AdmobAdManager.getInstance().showCachedInterstitial();
	}

	@Override
	public void showCachedInterstitialPlacement() {
		AdmobAdManager.getInstance().showCachedInterstitialPlacement();
	}

	@Override
	public ShowAdProviderDelayedTask getDelayedTask(Activity activity, PublicityData provider, ViewGroup adContainer, long delay) {
		return new ShowAdProviderDelayedTask(this, activity, provider, adContainer, delay);
	}
}
