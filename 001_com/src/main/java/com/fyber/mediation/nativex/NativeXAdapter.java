/*
 * Starts the NativeX mediation network for Fyber. startAdapter records the build type and precache
 * choice, checks the app id, builds the interstitial and rewarded video sub-adapters, and asks the
 * NativeX SDK to create a session on the UI thread. The SDK reports back through
 * createSessionCompleted, which sets _isInitialized and may start the first rewarded video fetch.
 * The interstitial sub-adapter holds a reference back to this object, reads _isInitialized, and
 * calls createSession again when no session exists yet. The sub-adapter getters return null until
 * startAdapter gets past its checks.
 */
package com.fyber.mediation.nativex;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.nativex.common.SharedPreferenceManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

@AdapterDefinition(apiVersion = 5, name = NativeXAdapter.ADAPTER_NAME, sdkFeatures = { "banners", "blended" }, version = "5.5.7-r1")
public class NativeXAdapter extends MediationAdapter implements SessionListener, RewardListener {
    public static final String ADAPTER_NAME = "Nativex";
    static final boolean NX_ENABLE_LOGGING = false;
    public static final String TAG = "NativeXFyberAdapter";

    public static final String APP_ID = "FYBNativeXAppID";
    public static final String INTERSTITIAL_PLACEMENT = "FYBNativeXInterstitialID";
    public static final String REWARDED_VIDEO_PLACEMENT = "FYBNativeXRewardedVideoID";

    // Held weakly so this adapter does not keep the activity alive, which is why createSession
    // checks whether the reference has been cleared.
    private WeakReference<Activity> _activity;
    private String _appId;
    private NativeXInterstitialAdapter interstitialAdapter;

    // True only after a successful session callback; the interstitial sub-adapter reads it to
    // choose between fetching and requesting a new session.
    boolean _isInitialized = false;
    boolean _fyberPreCache;
    // One-shot request to fetch a rewarded video once a session exists; createSessionCompleted
    // clears it when it acts on it.
    boolean _shouldFetchRVOnCreateSession = false;

    private NativeXRewardedVideoAdapter rewardedVideoAdapter;

    @Override
    public boolean startAdapter(Activity activity, Map<String, Object> configs) {
        try {
            String buildType = getConfiguration(configs, "buildType", String.class);
            // Only "Unity" (any case) maps to "Fyber-unity"; any other value, or none, records
            // "Fyber".
            if (buildType != null) {
                if (!buildType.equalsIgnoreCase("Unity")) {
                    FyberLogger.d(TAG, "Unknown build type found, setting to default (Fyber).");
                    SharedPreferenceManager.setBuildType("Fyber");
                }
                else {
                    FyberLogger.d(TAG, "Build type set to Unity.");
                    SharedPreferenceManager.setBuildType("Fyber-unity");
                }
            }
            else {
                FyberLogger.d(TAG, "Build type not found, setting to default (Fyber).");
                SharedPreferenceManager.setBuildType("Fyber");
            }

            // Backup ads are always turned off, while lightning play is turned off only when Fyber
            // precaching is disabled, so the two stay in step.
            MonetizationManager.disableBackupAds();
            _fyberPreCache = !isPrecachingDisabled();
            if (!_fyberPreCache) {
                MonetizationManager.disableLightningPlay();
            }

            _appId = (String) getConfiguration(configs, APP_ID, String.class);
            _activity = new WeakReference<Activity>(activity);

            // Reset before validation so that a restart counts as uninitialized until a new
            // session callback arrives.
            _isInitialized = false;
            if (StringUtils.nullOrEmpty(_appId)) {
                FyberLogger.e(TAG, "You need to provide the parameter: '" + APP_ID
                        + " . NativeX Adapter won’t start");
                return false;
            }

            // HONEYCOMB is API 11; below it no sub-adapters are created, so the getters keep
            // returning null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                interstitialAdapter = new NativeXInterstitialAdapter(this, activity, configs);
                rewardedVideoAdapter = new NativeXRewardedVideoAdapter(this, activity, configs);
                createSession();
            }
            else {
                FyberLogger.e(TAG, "NativeX is not supported for devices lower than API 11");
                return false;
            }

            return true;

        } catch (Exception e) {
            FyberLogger.e(TAG, "Caught unhandled exception", e);
            return false;
        }
    }

    // Package-private so the interstitial sub-adapter can retry; if the activity is gone it only
    // logs, and no callback will follow.
    void createSession() {
        try {
            if (_activity == null || _activity.get() == null) {
                FyberLogger.e(TAG, "Cannot create session; activity is null!");
            }
            else {
                // The SDK call is posted to the UI thread, with the user id from the base class
                // and this object as the session listener.
                _activity.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        MonetizationManager.createSession((Context) _activity.get(), _appId, getUserId(),
                                NativeXAdapter.this);
                    }
                });

            }

        } catch (Exception e) {
            FyberLogger.e(TAG, "Caught unhandled exception", e);
        }
    }

    @Override
    public String getName() {
        return ADAPTER_NAME;
    }

    @Override
    public String getVersion() {
        return "5.5.7-r1";
    }

    @Override
    public RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        return rewardedVideoAdapter;
    }

    @Override
    public InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        return interstitialAdapter;
    }

    @Override
    public BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        // No banner adapter is offered, so callers always get null here.
        return null;
    }

    /*
     * Start SessionListener and RewardListener implementations
     */

    @Override
    public void createSessionCompleted(boolean sessionCreated, boolean firstRun, String reason) {
        // Runs when the NativeX SDK finishes the createSession call; a failed session leaves
        // _isInitialized false, so later interstitial checks request another session.
        try {
            // If CreateSession has failed, no NativeX ads can be fetched
            if (!sessionCreated) {
                FyberLogger.e(TAG, "CreateSession did not succeed; cannot fetch NativeX ads!");
            }
            else {
                _isInitialized = true;

                // rewardedVideoAdapter is created in startAdapter before any session is requested,
                // so it is set here; the flag is cleared first so a pending request is served
                // once.
                if (_fyberPreCache || _shouldFetchRVOnCreateSession) {
                    _shouldFetchRVOnCreateSession = false;
                    rewardedVideoAdapter.fetchRewardedVideo();
                }
            }

        } catch (Exception e) {
            // Just in case
            FyberLogger.e(TAG, "caught unhandled exception", e);
        }
    }

    // Reward redemption is not handled; the method does nothing.
    @Override
    public void onRedeem(RedeemRewardData redeemData) {
    }

    /*
     * End RewardListener/SessionListener implementations
     */

    @Override
    protected Set<?> getListeners() {
        // No listener set is provided; the method returns null.
        return null;
    }
}
