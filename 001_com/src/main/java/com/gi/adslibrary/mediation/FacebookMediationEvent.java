/*
 * Connects Facebook Audience Network interstitial and banner ads to Google Mobile Ads custom-event
 * mediation. Each request parses the server parameter string, reads a placement id, builds the
 * Facebook ad in a field and forwards Facebook's callbacks to the Google listener for that
 * request. The banner height comes from the screen's shorter side in dp, not from Google's
 * requested size, and the banner is placed into AdsManager's shared layout before it loads.
 * showInterstitial works on the interstitial stored by the last requestInterstitialAd call, so a
 * request must come first.
 */
package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.gi.adslibrary.AdsManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

public class FacebookMediationEvent extends BasicMediationEvent implements CustomEventInterstitial, CustomEventBanner {
    /**
     * Key looked up in the parsed parameter map to get the Facebook placement id.
     */
    private static final String PLACEMENT_ID = "placementid";
    /**
     * Set by requestInterstitialAd and read by showInterstitial.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by requestBannerAd; the banner listener's onAdLoaded reads this field rather than a
     * local.
     */
    private AdView adView;

    @Override
    public String getPublisher() {
        return null;
    }

    @Override
    public boolean cleanAds() {
        return false;
    }

    /**
     * The lifecycle hooks are empty, so this class never pauses, resumes or destroys the Facebook
     * ads.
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

    ////////////////////// Interstitial /////////////////////////////////

    public class InterstitialAdListenerFacebook implements InterstitialAdListener {
        /**
         * Google listener for one interstitial request; the wrapper maps displayed to opened,
         * dismissed to closed, error to failed-to-load, loaded to loaded and clicked to clicked.
         */
        private CustomEventInterstitialListener customEventInterstitialListener;

        public InterstitialAdListenerFacebook(CustomEventInterstitialListener customEventInterstitialListener) {
            this.customEventInterstitialListener = customEventInterstitialListener;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            customEventInterstitialListener.onAdOpened();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            customEventInterstitialListener.onAdClosed();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Any exception from reading the error or calling the listener is printed and
            // swallowed, so it never reaches the Facebook SDK callback.
            try {
                // Facebook's error number is passed through unchanged as the Google error code.
                customEventInterstitialListener.onAdFailedToLoad(adError.getErrorCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            customEventInterstitialListener.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            customEventInterstitialListener.onAdClicked();
        }
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Map<String, String> extras;

        // A null result from checkParameters means the server string could not be used, so the
        // request fails with code 1 and no Facebook ad is created.
        if ((extras = checkParameters(s)) == null) {
            customEventInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        String placementId = getParameterString(extras, PLACEMENT_ID);

        // Each request replaces whatever interstitial the field held before.
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListenerFacebook(customEventInterstitialListener));

        // Load the interstitial ad
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        // If Facebook has not reported a load yet, nothing is shown and no callback fires.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    ///////////////////////////////////////// Banner ///////////////////////////////////////////////

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventBannerListener, String s, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Map<String, String> extras;

        if ((extras = checkParameters(s)) == null) {
            customEventBannerListener.onAdFailedToLoad(1);
            return;
        }

        String placementId = getParameterString(extras, PLACEMENT_ID);

        // The adSize argument is ignored; the banner height is chosen from the device screen in
        // dp.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        float density = displayMetrics.density;

        float dpWidth = width / density;
        float dpHeight = height / density;

        // Taking the smaller side keeps the choice the same in portrait and landscape. Example:
        // 1080x1920 px at density 3.0 is 360x640 dp, min 360, so the 50 high banner; 1600x2560 at
        // density 2.0 is 800x1280 dp, min 800, so the 90 high one; exactly 600 still gets 50.
        float minDP = Math.min(dpWidth, dpHeight);

        boolean isTabletBanner = (minDP > 600);

        adView = new AdView(context, placementId, isTabletBanner ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    customEventBannerListener.onAdFailedToLoad(adError.getErrorCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Android will not let a view with a parent be added to another container, so the
                // banner is detached from the shared layout before Google receives it.
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                customEventBannerListener.onAdLoaded(adView);
            }

            // Banner clicks are not reported to the Google listener.
            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        // When AdsManager holds a shared layout, it is emptied and given the banner; any exception
        // is printed and the load still goes ahead.
        if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
            try {
                AdsManager.shareAdsManager().layoutAdsGroup.removeAllViews();
                AdsManager.shareAdsManager().layoutAdsGroup.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loading comes last, after the listener is attached and the view placed.
        adView.loadAd();
    }
}
