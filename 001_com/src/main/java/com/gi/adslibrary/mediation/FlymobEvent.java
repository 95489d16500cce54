/*
 * Connects FlyMob interstitial ads to Google Mobile Ads custom-event mediation.
 * requestInterstitialAd parses the server parameter string, turns the app id into an integer,
 * builds a FlyMobInterstitial in a field, attaches a listener that relays FlyMob events to the
 * Google listener, then starts the load. showInterstitial displays that stored interstitial only
 * once FlyMob reports it loaded. Debug logs use AdmobMediationAdManager's tag.
 */
package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flymob.sdk.common.ads.FailResponse;
import com.flymob.sdk.common.ads.interstitial.FlyMobInterstitial;
import com.flymob.sdk.common.ads.interstitial.IFlyMobInterstitialListener;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Map;

public class FlymobEvent extends BasicMediationEvent implements CustomEventInterstitial {
    /**
     * Public name for this network; nothing in this class reads it.
     */
    public static final String CONFIG_TAG = "Flymob";

    /**
     * Parameter key whose value must parse as an int.
     */
    private static final String APP_ID = "appid";
    /**
     * Set by each requestInterstitialAd call and read by showInterstitial, so a request must come
     * first.
     */
    FlyMobInterstitial mFlyMobInterstitial;

    @Override
    public String getPublisher() {
        return null;
    }

    @Override
    public boolean cleanAds() {
        return false;
    }

    /**
     * Lifecycle hooks are empty; the FlyMob ad is never paused or destroyed here.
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

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener customEventInterstitialListener, String s, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d(AdmobMediationAdManager.TAG, "FLYMOB -> Se pide interstitial");

        Map<String, String> extras;

        // Unusable server parameters fail the request with code 1 before any FlyMob object exists.
        if ((extras = checkParameters(s)) == null) {
            customEventInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        String appidString = getParameterString(extras, APP_ID);
        Integer appId = null;
        // Integer.valueOf throws NumberFormatException on null, non-numeric or out-of-range text:
        // "123" becomes 123, while "abc" or "3000000000" clear appidString and lead to failure
        // code 1 below.
        try {
            appId = Integer.valueOf(appidString);
        } catch (Exception e) {
            e.printStackTrace();
            appidString = null;
        }

        // A null in either variable means no usable int id was obtained.
        if (appidString == null || appId == null) {
            customEventInterstitialListener.onAdFailedToLoad(1);
            return;
        }



        // A new FlyMob interstitial per request replaces the previous one.
        mFlyMobInterstitial = new FlyMobInterstitial(context, appId);
        mFlyMobInterstitial.addListener(new IFlyMobInterstitialListener() {
            @Override
            public void loaded(FlyMobInterstitial flyMobInterstitial) {
                Log.d(AdmobMediationAdManager.TAG, "Flymob -> Listener Interstital - Se llama a loaded Success");
                customEventInterstitialListener.onAdLoaded();
            }

            @Override
            public void failed(FlyMobInterstitial flyMobInterstitial, FailResponse failResponse) {
                Log.d(AdmobMediationAdManager.TAG, "Flymob -> Listener Interstital - Se llama a failed");
                // FlyMob's status code is handed to Google unchanged.
                customEventInterstitialListener.onAdFailedToLoad(failResponse.getStatusCode());
            }

            @Override
            public void shown(FlyMobInterstitial flyMobInterstitial) {
                Log.d(AdmobMediationAdManager.TAG, "Flymob -> Listener Interstital - Shown Success");
                customEventInterstitialListener.onAdOpened();
            }

            @Override
            public void clicked(FlyMobInterstitial flyMobInterstitial) {
                Log.d(AdmobMediationAdManager.TAG, "Flymob -> Listener Interstital - clicked");
                customEventInterstitialListener.onAdClicked();
            }

            // Expiry is not reported to the Google listener.
            @Override
            public void expired(FlyMobInterstitial flyMobInterstitial) {

            }

            @Override
            public void closed(FlyMobInterstitial flyMobInterstitial) {
                Log.d(AdmobMediationAdManager.TAG, "Flymob -> Listener Interstital - closed");
                customEventInterstitialListener.onAdClosed();
            }
        });
        // The load starts only after the listener is attached, so no event is missed.
        mFlyMobInterstitial.load();
    }

    @Override
    public void showInterstitial() {
        // When FlyMob has not reported a load, the call does nothing.
        if (mFlyMobInterstitial.isLoaded()) {
            mFlyMobInterstitial.show();
        }
    }
}
