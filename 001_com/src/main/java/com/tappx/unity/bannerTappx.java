/*
 * Bridges a Tappx banner to Unity. The constructor captures the current Unity activity and, on the
 * UI thread, creates the banner, sizes it, adds it to the activity's content view, starts a load
 * and attaches a listener. That listener reports load, failure and click events to a named Unity
 * object through UnitySendMessage. hideBannerGONE and loadAd later reuse the stored activity and
 * banner on the UI thread. isBannerVisible reports a flag set on load and cleared on hide.
 */
package com.tappx.unity;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;
import com.unity3d.player.UnityPlayer;

/**
 * Tappx Banner class
 */
public class bannerTappx {
    private String TappxAdUnitId = "";
    private String mCallbackName;
    private TappxBanner adBanner;
    private boolean isbannerVisible = false;
    private Activity activity;
    private String mEndpoint;
    private ViewGroup bannerContainer;
    private boolean position;

    public bannerTappx(String AdUnitId, final boolean mrec, boolean n_position, final boolean test, String callbackName, String endPoint) {
        mCallbackName = callbackName;
        position = n_position;
        TappxAdUnitId = AdUnitId;
        activity = UnityPlayer.currentActivity;
        // With no current Unity activity nothing is created, and Unity is told the load failed
        // when a callback name was given; activity and adBanner stay null in that case.
        if (activity == null) {
            if (mCallbackName != null) {
                UnityPlayer.UnitySendMessage(mCallbackName, "OnAdFailedToLoad", "holi");
            }
            return;
        }
        // View creation and layout must happen on the UI thread, so the whole setup is posted
        // there and the constructor may return before it has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBanner = new TappxBanner(activity, TappxAdUnitId);

                // mrec selects the fixed 300x250 size; otherwise SMART_BANNER is used.
                if (mrec) {
                    adBanner.setAdSize(TappxBanner.AdSize.BANNER_300x250);
                } else {
                    adBanner.setAdSize(TappxBanner.AdSize.SMART_BANNER);
                }

                // n_position true puts the banner at the top and false at the bottom; in both
                // cases it is centred horizontally.
                int gravity = n_position ? Gravity.TOP : Gravity.BOTTOM ;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (gravity|Gravity.CENTER_HORIZONTAL) );

                ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
                parentView.addView(adBanner, layoutParams);

                // Test mode asks for test ads without an sdkType, while live mode tags the request
                // as unity_android; in both, a non-empty endPoint replaces the request endpoint.
                if(test) {
                    AdRequest adRequest = new AdRequest().useTestAds(true);
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                    adBanner.loadAd(adRequest);
                } else {
                    AdRequest adRequest = new AdRequest().sdkType("unity_android");
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                    adBanner.loadAd(adRequest);
                }

                adBanner.setListener(new TappxBannerListener() {
                    @Override
                    public void onBannerLoaded(TappxBanner bannerController) {
                        bannerController.setVisibility(View.VISIBLE);
                        isbannerVisible = true;
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLoaded", "");
                        }
                    }

                    @Override
                    public void onBannerLoadFailed(TappxBanner bannerController, TappxAdError exception) {
                        if (mCallbackName != null) {
                            // The error's toString text becomes the argument of the Unity message.
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdFailedToLoad", exception.toString());
                        }
                    }
                    @Override
                    public void onBannerExpanded(TappxBanner bannerController) {
                        Log.v("Tappx", "Tappx: onBannerExpanded");
                    }

                    @Override
                    public void onBannerCollapsed(TappxBanner bannerController) {
                        Log.v("Tappx", "Tappx: onBannerCollapsed");
                    }

                    @Override
                    public void onBannerClicked(TappxBanner bannerController) {
                        // A click is reported to Unity as OnAdLeftApplication.
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLeftApplication", "");
                        }
                    }
                });
            }
        });

    }



    /**
     * Destroys the banner rather than just hiding it, and clears the visibility flag; no new
     * banner is created here.
     */
    public void hideBannerGONE() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isbannerVisible = false;
                adBanner.destroy();
            }
        });
    }

    /**
     * Starts false, becomes true in onBannerLoaded and false again in hideBannerGONE.
     */
    public boolean isBannerVisible() {
        return isbannerVisible;
    }

    /**
     * Reloads the existing banner on the UI thread with no AdRequest argument.
     */
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adBanner.loadAd();
            }
        });
    }
}
