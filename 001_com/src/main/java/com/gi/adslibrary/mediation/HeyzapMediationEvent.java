/*
 * Connects Heyzap banner and interstitial ads to Google Mobile Ads custom-event mediation. Both
 * request paths parse the server parameter string, read a publisher id and start the Heyzap SDK
 * with the activity held in AdsLibBinding.activity rather than the passed context. Banners use a
 * BannerAdView whose callbacks report through the banner listener field. Interstitials use
 * Heyzap's static InterstitialAd API: a status listener is set, a fetch runs on the UI thread, and
 * showInterstitial displays the ad once Heyzap says one is available.
 */
package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.gi.adslibrary.AdsLibBinding;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import java.util.Map;

public class HeyzapMediationEvent extends BasicMediationEvent implements CustomEventBanner, CustomEventInterstitial {
    /**
     * Parameter key holding the Heyzap publisher id.
     */
    private static final String PUBLISHER_ID = "publisherId";
    /**
     * The banner callbacks read this field through HeyzapMediationEvent.this, so events go to
     * whichever listener the latest banner request stored.
     */
    private CustomEventBannerListener customEventBannerListener;
    /**
     * Stored per request, but the interstitial status callbacks use the captured parameter
     * instead.
     */
    private CustomEventInterstitialListener customEventInterstitialListener;
    private BannerAdView bannerAdView;
    private InterstitialAd interstitialAd;

    @Override
    public String getPublisher() {
        return null;
    }

    /**
     * Lifecycle hooks are empty; Heyzap ads are not paused or destroyed here.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean cleanAds() {
        return false;
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String s, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d(AdmobMediationAdManager.TAG, "Heyzap -> Se pide banner");

        // Saved before validation so the failure reports below go through the same field as later
        // callbacks.
        this.customEventBannerListener = customEventBannerListener;
        Map<String, String> extras;

        if ((extras = checkParameters(s)) == null) {
            this.customEventBannerListener.onAdFailedToLoad(1);
            return;
        }

        String publisherId = getParameterString(extras, PUBLISHER_ID);

        // Both the publisher id and the shared activity are required; if either is null the
        // request fails with code 1.
        if (publisherId == null || AdsLibBinding.activity == null) {
            this.customEventBannerListener.onAdFailedToLoad(1);
        } else {
            // The SDK is started again on every banner request with the same publisher id.
            HeyzapAds.start(publisherId, AdsLibBinding.activity, 1);

            // The banner is built on AdsLibBinding.activity, not on the context argument.
            bannerAdView = new BannerAdView(AdsLibBinding.activity);
            bannerAdView.setBannerListener(new HeyzapAds.BannerListener() {
                @Override
                public void onAdClicked(BannerAdView bannerAdView) {
                    HeyzapMediationEvent.this.customEventBannerListener.onAdClicked();
                }

                @Override
                public void onAdError(BannerAdView bannerAdView, HeyzapAds.BannerError bannerError) {
                    // Heyzap's error detail is dropped and a fixed code 3 is reported, which
                    // matches AdMob's no-fill code.
                    HeyzapMediationEvent.this.customEventBannerListener.onAdFailedToLoad(3);
                    Log.d(AdmobMediationAdManager.TAG, "Heyzap -> Error loading banner");
                }

                @Override
                public void onAdLoaded(BannerAdView bannerAdView) {
                    // Google receives the loaded Heyzap view to place.
                    HeyzapMediationEvent.this.customEventBannerListener.onAdLoaded(bannerAdView);
                    Log.d(AdmobMediationAdManager.TAG, "Heyzap -> loaded banner");
                }
            });

            // Loading starts after the listener is set so each outcome reaches Google.
            bannerAdView.load();
        }
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d(AdmobMediationAdManager.TAG, "Heyzap -> Se pide interstitial");
        // The parameter, not this field, is what the status listener below captures.
        this.customEventInterstitialListener = customEventInterstitialListener;
        Map<String, String> extras;

        if ((extras = checkParameters(s)) == null) {
            customEventInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        String publisherId = getParameterString(extras, PUBLISHER_ID);

        // A missing publisher id fails with code 1; a missing activity only writes a log, and the
        // Google listener gets no callback.
        if (publisherId == null) {
            customEventInterstitialListener.onAdFailedToLoad(1);
        } else {
            if (AdsLibBinding.activity != null) {
                HeyzapAds.start(publisherId, AdsLibBinding.activity, 1);

                // The listener is registered through a static method, so it belongs to Heyzap's
                // interstitial class rather than to this object.
                InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
                    @Override
                    public void onShow(String tag) {
                        customEventInterstitialListener.onAdOpened();
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onShow");
                    }

                    @Override
                    public void onClick(String tag) {
                        // A click is reported as leaving the application, not as onAdClicked.
                        customEventInterstitialListener.onAdLeftApplication();
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onClick");
                    }

                    @Override
                    public void onHide(String tag) {
                        customEventInterstitialListener.onAdClosed();
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onHide");
                    }

                    @Override
                    public void onFailedToShow(String tag) {
                        // A failure to show is reported to Google as a load failure with code 3.
                        customEventInterstitialListener.onAdFailedToLoad(3);
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onFailedToShow");
                    }

                    @Override
                    public void onAvailable(String tag) {
                        customEventInterstitialListener.onAdLoaded();
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onAvailable");
                    }

                    @Override
                    public void onFailedToFetch(String tag) {
                        customEventInterstitialListener.onAdFailedToLoad(3);
                        Log.d(AdmobMediationAdManager.TAG, "HeyZap -> Listener Interstital - onFailedToFetch");
                    }

                    // Audio start and finish events are not forwarded.
                    @Override
                    public void onAudioStarted() {

                    }

                    @Override
                    public void onAudioFinished() {

                    }
                });

                // runOnUiThread runs the fetch at once when already on the UI thread and otherwise
                // posts it there.
                AdsLibBinding.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.heyzap.sdk.ads.InterstitialAd.fetch();
                    }
                });
            } else {
                Log.d("Ads Error", "null activity heyzap init");
            }


        }
    }

    @Override
    public void showInterstitial() {
        // Heyzap must report an ad available and the shared activity must be set; otherwise
        // nothing is displayed.
        if (InterstitialAd.isAvailable() && AdsLibBinding.activity != null) {
            InterstitialAd.display(AdsLibBinding.activity);
        }
    }
}
