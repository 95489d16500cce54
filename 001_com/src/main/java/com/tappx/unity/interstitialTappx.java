/*
 * Bridges a Tappx interstitial to Unity. The constructor stores the ad unit, the callback name and
 * the auto-show choice. Then, on the UI thread, it creates the interstitial, starts a load and
 * attaches a listener that forwards load, failure, shown, click and dismiss events to a named
 * Unity object. loadAd and show post the matching interstitial call to the UI thread, and isReady
 * asks the interstitial directly. With no current Unity activity the constructor returns early,
 * leaving activity and adInterstitial null.
 */
package com.tappx.unity;

import android.app.Activity;
import android.util.Log;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;
import com.unity3d.player.UnityPlayer;

/**
 * Tappx Interstitial class
 */

public class interstitialTappx {
    private String TappxAdUnitId = "";
    private TappxInterstitial adInterstitial;
    private Activity activity = null;
    private String mCallbackName;
    private String mEndpoint;
    private boolean autoShow;

    public interstitialTappx(String AdUnitId, boolean n_autoShow, final boolean test, String callbackName, String endPoint) {
        Activity unityActivity = UnityPlayer.currentActivity;

        if (unityActivity == null) {
            return;
        }
        TappxAdUnitId = AdUnitId;
        mCallbackName = callbackName;
        activity = UnityPlayer.currentActivity;
        autoShow = n_autoShow;

        // Create and load the interstitial on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adInterstitial = new TappxInterstitial(activity, TappxAdUnitId);
                // Passes n_autoShow to setAutoShowWhenReady; when it is false, display is left to
                // show().
                adInterstitial.setAutoShowWhenReady(autoShow);

                // Test mode asks for test ads without an sdkType, while live mode tags the request
                // as unity_android; a non-empty endPoint overrides the endpoint in both.
                if(test) {
                    AdRequest adRequest = new AdRequest().useTestAds(true);
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                    adInterstitial.loadAd(adRequest);
                } else {
                    AdRequest adRequest = new AdRequest().sdkType("unity_android");
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                    adInterstitial.loadAd(adRequest);
                }

                adInterstitial.setListener(new TappxInterstitialListener() {
                    @Override
                    public void onInterstitialLoaded(TappxInterstitial interstitialController) {
                        // Each listener callback sends a fixed method name to the Unity object,
                        // and only when a callback name was supplied.
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLoaded", "");
                        }
                    }

                    @Override
                    public void onInterstitialLoadFailed(TappxInterstitial interstitialController, TappxAdError exception) {
                        if (mCallbackName != null) {
                            // The failure text is the error's toString output.
                            UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialFailedToLoad", exception.toString());
                        }
                    }

                    @Override
                    public void onInterstitialShown(TappxInterstitial interstitialController) {
                        Log.v("Tappx", "Tappx: onInterstitialShown");
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "onInterstitialShown", "");
                        }
                    }

                    @Override
                    public void onInterstitialClicked(TappxInterstitial interstitialController) {
                        if (mCallbackName != null) {
                            // Clicks are reported to Unity as InterstitialLeftApplication.
                            UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLeftApplication", "");
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(TappxInterstitial interstitialController) {
                        Log.v("Tappx", "Tappx: onInterstitialDismissed");
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "onInterstitialDismissed", "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false while adInterstitial is still null, which covers the time before the
     * constructor's UI-thread task has run.
     */
    public boolean isReady() {
        return adInterstitial != null && adInterstitial.isReady();
    }

    /**
     * Reloads the existing interstitial; it requires the activity found by the constructor.
     */
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adInterstitial.loadAd();
            }
        });
    }

    /**
     * Requires a non-null activity and interstitial from the constructor; with auto-show off, this
     * is the call that displays a loaded ad.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adInterstitial.show();
            }
        });
    }


}
