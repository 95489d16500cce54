/*
 * Serves AdMob banner and interstitial ads through one shared instance obtained from getInstance.
 * setup stores the provider and activity and adds a banner AdView to the container, and showBanner
 * then requests an ad for that view, so setup must succeed first. setupInterstitial only stores
 * the provider and activity. showInterstitial uses them to load a new interstitial, which is
 * either shown once it loads or kept in the cache fields of CachingAdManager.
 */
package com.gi.adslibrary.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobAdManager extends CachingAdManager {
    public static final String CONFIG_TAG = "admob";
    public static final String INTERSTITIAL_CONFIG_TAG = "interstitial_admob";

    private final static String TAG = AdmobAdManager.class.getSimpleName();

    private static AdmobAdManager thisManager;

    private PublicityData provider;
    private Activity activity;
    private AdView adView;


    //*****************************************************
    // STATIC METHODS
    //*****************************************************

    public static AdmobAdManager getInstance() {
        // Creates the instance on the first call and returns that same object afterwards, so state
        // stored by setup persists across callers.
        if(thisManager == null){
            thisManager = new AdmobAdManager();
        }

        return thisManager;
    }


    //*****************************************************
    // Overriden inherited METHODS
    //*****************************************************

    @Override
    public String getConfigTag() {
        return CONFIG_TAG;
    }

    //*****************************************************
    // PUBLIC METHODS
    //*****************************************************
    @Override
    public void setup(PublicityData theProvider, Activity theActivity, ViewGroup theAdContainer) throws ConfigAdsException {
        // The activity and provider are stored before the null checks, so they are overwritten
        // even when a missing argument makes this throw.
        activity = theActivity;
        provider = theProvider;

        if(theProvider != null && theActivity != null && theAdContainer != null) {
            // The AdView is created only when all three arguments are present, and it uses the
            // provider's publisher ID as its ad unit.
            adView = new AdView(theActivity);
            adView.setAdUnitId(theProvider.getPublisherID());
            adView.setAdSize(AdSize.BANNER);

            theAdContainer.addView(adView);
        } else throw new ConfigAdsException();
    }

    public void setupInterstitial(PublicityData theProvider, Activity theActivity) throws ConfigAdsException{
         // No view is created here; it only records what showInterstitial needs, and that method
         // throws when either value is null.
         activity = theActivity;
         provider = theProvider;
    }

    @Override
    public void showBanner() throws ConfigAdsException {
        // adView is set only by a successful setup, so calling this before setup throws
        // ConfigAdsException.
        if(adView != null) {
            // Clears the manager's temporary view before the real banner loads into the container.
            AdsManager.shareAdsManager().removeTemporaryView();

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else throw new ConfigAdsException();
    }

    @Override
    public void showInterstitial(boolean launchNow) throws ConfigAdsException {
        if(activity != null && provider != null) {
            // A new InterstitialAd is built on each call, so repeated calls issue separate
            // requests and each load outcome is handled on its own.
            final InterstitialAd interstitialAdmob = new InterstitialAd(activity);
            interstitialAdmob.setAdUnitId(provider.getPublisherID());

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAdmob.loadAd(adRequest);
            interstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load does nothing beyond the base call, so nothing is cached or
                    // shown and no cached flag is set.
                    super.onAdFailedToLoad(errorCode);

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // With caching on, the loaded ad is kept instead of shown, and a later load
                    // replaces the earlier cached one. A placement's ad is kept for both of its show paths.
                    if(isCacheActivated) {
                        cachedInterstitial = interstitialAdmob;
                        if(isPlacementCache) {
                            cachedInterstitialPlacement = interstitialAdmob;
                            AdsManager.interstitialPlacementCached = true;
                        } else {
                            AdsManager.interstitialCached = true;
                        }
                    } else {
                        // Without caching, the ad is shown as soon as it finishes loading, and
                        // only when it reports itself loaded.
                        if(interstitialAdmob.isLoaded()) {
                            interstitialAdmob.show();
                        }
                    }
                }
            });
        } else throw new ConfigAdsException();
    }

    @Override
    public ShowAdProviderDelayedTask getDelayedTask(Activity theActivity, PublicityData theProvider, ViewGroup theAdContainer, long delay) {
        // This manager offers no delayed task, so callers always receive null.
        return null;
    }

    public String getInterstitialConfigTag() {
        return INTERSTITIAL_CONFIG_TAG;
    }

    //*****************************************************
    // GETTERS & SETTERS
    //*****************************************************

    public PublicityData getProvider() {
        return provider;
    }

    public void setProvider(PublicityData theProvider) {
        // Replaces the provider whose publisher ID the next showInterstitial call uses.
        provider = theProvider;
    }
}
