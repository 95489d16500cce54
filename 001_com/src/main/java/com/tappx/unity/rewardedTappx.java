/*
 * Bridges a Tappx rewarded video to Unity. The constructor, on the UI thread, creates the video,
 * attaches a listener that forwards each video event to a named Unity object, and loads it with a
 * unity_android request. isLoadAd is the shared readiness flag. It is set when a load completes,
 * cleared when show() plays the video, and checked by loadAd and show so that a loaded video is
 * not reloaded and an unloaded one is not shown. After a close, the listener destroys the video
 * and builds a fresh instance that reuses the same listener.
 */
package com.tappx.unity;

import android.app.Activity;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxRewardedVideo;
import com.tappx.sdk.android.TappxRewardedVideoListener;
import com.unity3d.player.UnityPlayer;

/**
 * Tappx rewarded class
 */

public class rewardedTappx {
    private String TappxAdUnitId = "";
    private TappxRewardedVideo adRewarded;
    private Activity activity = null;
    private String mCallbackName;
    private String mEndpoint;
    private boolean isLoadAd = false;

    public rewardedTappx(String AdUnitId, boolean autoShow, boolean test, String callbackName, String endPoint) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        // With no current Unity activity the constructor returns early, leaving activity and
        // adRewarded null, so later calls that post to the activity cannot run.
        if (unityActivity == null) {
            return;
        }
        if (adRewarded != null) {
            adRewarded.destroy();
        }
        TappxAdUnitId = AdUnitId;
        mCallbackName = callbackName;
        activity = UnityPlayer.currentActivity;

        // Create and load the rewarded video on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adRewarded = new TappxRewardedVideo(activity, TappxAdUnitId);

                // The listener is attached before the loadAd at the end of this task, so the first
                // load's events reach it.
                adRewarded.setListener(new TappxRewardedVideoListener() {


                    @Override
                    public void onRewardedVideoLoaded(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedLoaded", "");
                        }
                        // Only a successful load sets the flag; a failed load leaves it unchanged.
                        isLoadAd = true;
                    }

                    @Override
                    public void onRewardedVideoLoadFailed(TappxRewardedVideo interstitialController, TappxAdError _error) {
                        if (mCallbackName != null) {
                            // Sends the error's enum name after a fixed prefix, as [Rewarded]:
                            // onAdFailedToLoad=<name>.
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedFailedToLoad", "[Rewarded]: onAdFailedToLoad=" + _error.name());
                        }
                    }

                    @Override
                    public void onRewardedVideoStart(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedVideoStart", "");
                        }
                    }

                    @Override
                    public void onRewardedVideoClicked(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedVideoClicked", "");
                        }
                    }



                    @Override
                    public void onRewardedVideoPlaybackFailed(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedVideoPlaybackFailed", "");
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedVideoCompleted", "");
                        }
                    }


                    @Override
                    public void onRewardedVideoClosed(TappxRewardedVideo interstitialController) {
                        if (mCallbackName != null) {
                            UnityPlayer.UnitySendMessage(mCallbackName, "RewardedVideoClosed", "");
                        }

                        // The video is destroyed after closing and replaced with a fresh instance
                        // for the next load. isLoadAd was already cleared by show().
                        adRewarded.destroy();
                        adRewarded = new TappxRewardedVideo(activity, TappxAdUnitId);
                        // Passing this keeps the same listener, so every later close repeats the
                        // replacement; the new instance is not loaded here, so loadAd or show must
                        // be called before it can play.
                        adRewarded.setListener(this);
                    }

                });

                // The request is tagged unity_android in both modes; test mode also asks for test
                // ads, and a non-empty endPoint overrides the endpoint.
                AdRequest adRequest = new AdRequest().sdkType("unity_android");
                if(test) {
                    adRequest.useTestAds(true);
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                } else {
                    adRequest.sdkType("unity_android");
                    if(endPoint != null && !endPoint.equals("")) {
                        adRequest.setEndpoint(endPoint);
                    }
                }
                adRewarded.loadAd(adRequest);
            }
        });
    }



    /**
     * True only between a completed load and the next show().
     */
    public boolean isReady() {
        return isLoadAd;
    }
    public void loadAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the reload while a loaded video is waiting, so a ready ad is not replaced.
                if (!isLoadAd) {
                    adRewarded.loadAd();
                }
            }
        });
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a loaded video it plays and clears the flag. Otherwise it calls loadAd,
                // which posts a further UI task, so a show() before readiness displays nothing and
                // only requests an ad.
                if (isLoadAd) {
                    adRewarded.show();
                    isLoadAd = false;
                } else {
                    loadAd();
                }
            }
        });
    }


}
