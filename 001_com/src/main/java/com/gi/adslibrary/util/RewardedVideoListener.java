/*
 * Relays each rewarded-video ad event from the Google Mobile Ads listener to Unity by logging it
 * and, when AdsManager.GAME_OBJECT_OBSERVER is non-empty, calling UnitySendMessage on that game
 * object with a fixed method name. The reward callback also stores the RewardItem on the shared
 * AdsManager before notifying Unity.
 */
package com.gi.adslibrary.util;

import android.util.Log;

import com.gi.adslibrary.AdsManager;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

public class RewardedVideoListener implements RewardedVideoAdListener
{

    @Override
    public void onRewardedVideoAdLoaded()
    {
        Log.d("Rewarded Video", "Video Loaded");
        // An empty observer name skips the Unity message, so only the log line runs; every
        // callback below repeats this check.
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            // The third argument is just the callback's own name as a fixed string, so the Unity
            // side learns the event only from the method name.
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheVideoSucceeded", "onRewardedVideoAdLoaded");
        }
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.d("Rewarded Video", "Video open");
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnVideoOpened", "onRewardedVideoAdOpened");
        }
    }

    @Override
    public void onRewardedVideoStarted()
    {
        Log.d("Rewarded Video", "Video started");
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnVideoPlaying", "onRewardedVideoStarted");
        }
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.d("Rewarded Video", "Video closed");
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnVideoDismissed", "onRewardedVideoAdClosed");
        }
    }

    @Override
    public void onRewarded(RewardItem item)
    {
        String reward = item.toString();
        Log.d("Rewarded Video", "Rewarded with ->" + reward);
        // The item is stored before the observer check, so AdsManager holds it even when no
        // message is sent.
        AdsManager.shareAdsManager().setRewardItem(item);
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            // The payload is type and amount joined by a colon; a type "coins" with amount 10
            // sends "coins:10".
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnVideoReward", item.getType()+":"+item.getAmount());
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        Log.d("Rewarded Video", "Video left application");
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnVideoLeftApp", "onRewardedVideoAdLeftApplication");
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        Log.d("Rewarded Video", "Video failed to load - error: " + errorCode);
        if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
            // The error code reaches only the log; Unity gets a fixed string without it.
            UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheVideoFailed", "onRewardedVideoAdFailedToLoad");
        }
    }
}
