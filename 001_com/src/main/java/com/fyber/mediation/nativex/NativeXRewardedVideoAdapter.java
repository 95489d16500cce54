/*
 * Bridges the NativeX monetization SDK into the Fyber rewarded video mediation flow for one
 * configured placement. videosAvailable reports success at once when an ad is ready. Otherwise it
 * posts a fetch to the main thread, or flags the owning NativeXAdapter and calls its
 * createSession. onEvent turns SDK callbacks into validation results, start, reward and close
 * notifications. Two flags shared by startVideo and onEvent track whether an ad is on screen and
 * whether it converted.
 */
package com.fyber.mediation.nativex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.TPNVideoValidationResult;
import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.nativex.common.NetworkConnectionManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Map;

public class NativeXRewardedVideoAdapter extends RewardedVideoMediationAdapter implements OnAdEventV2 {

	private final Activity mActivity;
	@SuppressWarnings("unused")
	private final Map<String, Object> configs;

	/**
	 * Stays null when the owning adapter is not a NativeXAdapter; the fetch and dismissal paths
	 * read its session and precache flags.
	 */
	private NativeXAdapter _nxAdapter;
	private String _placementName;

	private static final String TAG = "NativeXRewardedVideoAdapter";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Decides whether an SDK error is reported as a playback error or as a failed validation.
	 */
	private boolean _isShowing= false;
	/**
	 * Records a conversion so the reward is reported only when the ad is dismissed, then reset for
	 * the next view.
	 */
	private boolean _converted = false;

	/**
	 * Basic constructor.
	 *
	 * @param adapter The {@link MediationAdapter} this rewarded video adapter belongs to
	 * @param activity The {@link Activity} associated with this adapter
	 * @param configurations Map containing the NativeX rewarded video placement name
	 */
	public NativeXRewardedVideoAdapter(final MediationAdapter adapter, final Activity activity, final Map<String, Object> configurations){
		super(adapter);

		mActivity = activity;
		configs = configurations;
		if (adapter instanceof NativeXAdapter)
			_nxAdapter = (NativeXAdapter) adapter;

		// A missing or empty value still builds the adapter, but every later availability check
		// returns early.
		_placementName = MediationAdapter.getConfiguration(configurations, "FYBNativeXRewardedVideoID", String.class);
		
		if (StringUtils.nullOrEmpty(_placementName)) {
			FyberLogger.w(TAG, "You need to provide the parameter: '"
							+ "FYBNativeXRewardedVideoID"
							+ ". NativeX rewarded video will not be available");
		}
	}
	
	/**
	 * Entry point that uses the stored activity and turns any exception into an Error validation
	 * event.
	 */
	void fetchRewardedVideo() {
		try {
			videosAvailable(mActivity);
		} catch (Exception e) {
			FyberLogger.e(TAG, "caught unhandled exception", e);
			super.sendValidationEvent(TPNVideoValidationResult.Error);
		}
	}
	
	@Override
	public void videosAvailable(Context context) {
		try {
			if (StringUtils.nullOrEmpty(_placementName)) {
				FyberLogger.w(TAG, "You need to provide the parameter: '"
						+ "FYBNativeXRewardedVideoID"
						+ ". NativeX Rewarded Video will not be available");
				// Returns without sending any validation event, so no result is reported for this
				// request.
				return;
			}

			// A ready ad skips the fetch entirely and validates immediately.
			if (MonetizationManager.isAdReady(_placementName)) {
				super.sendValidationEvent(TPNVideoValidationResult.Success);
			} else {
				if (_nxAdapter._isInitialized) {

					// calls to NativeX API need to be called on the UI thread
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								MonetizationManager.fetchAd(mActivity, _placementName, NativeXRewardedVideoAdapter.this);
							} catch (Exception e) {
								FyberLogger.e(TAG, "caught exception in checkForAds() runnable", e);
								NativeXRewardedVideoAdapter.super.sendValidationEvent(TPNVideoValidationResult.Error);
							}
						}
					});
				} else {
					// The flag is set before createSession so it is already in place while the
					// session is being created.
					_nxAdapter._shouldFetchRVOnCreateSession = true;
					_nxAdapter.createSession();
				}
			}
		} catch (Exception e) {
			FyberLogger.e(TAG, "caught unhandled exception", e);
			super.sendValidationEvent(TPNVideoValidationResult.Error);
		}
	}

	@Override
	public void startVideo(Activity activity) {
		try {
			// Connectivity is checked first, so an offline device gets a video error without any
			// SDK show call.
			if (NetworkConnectionManager.getInstance(activity).isConnected()) {
				if (MonetizationManager.isAdReady(_placementName) == false) {
					FyberLogger.e(TAG, "Video is not ready; cannot play video");
					super.notifyVideoError();
				} else {
					// Set before showAd so an ERROR callback raised during the show is routed to
					// notifyVideoError.
					_isShowing = true;
					MonetizationManager.showAd(activity, _placementName, this);
				}
			} else {
				FyberLogger.e(TAG, "Cannot show ad; no internet connection available!");
				super.notifyVideoError();
			}
		} catch (Exception e) {
			FyberLogger.e(TAG, "caught unhandled exception in startVideo()", e);
			super.notifyVideoError();
			// Cleared so later ERROR events fall back to the validation path.
			_isShowing = false;
		}
	}

	@Override
	public void startPrecaching() {
		FyberLogger.i(TAG, "startPrecaching()");
	}

	@Override
	public void onEvent(AdEvent event, AdInfo adInfo, String errorMessage) {
		try {
			// Rewarded videos will be fetched on request and a delegate callback will receive the FETCHED event once the ad is ready to be shown
			switch (event) {
				// An already fetched ad counts as available, the same as a fresh fetch.
				case FETCHED:
				case ALREADY_FETCHED:
	                super.sendValidationEvent(TPNVideoValidationResult.Success);
					break;
				case IMPRESSION_CONFIRMED:
	                super.notifyVideoStarted();
					break;
				// Only remembered here; the reward is granted on DISMISSED.
				case AD_CONVERTED:
					_converted = true;
					break;
				case NO_AD:
					super.sendValidationEvent(TPNVideoValidationResult.NoVideoAvailable);
					break;
				case ERROR:
					// An ERROR during playback is reported as a video error, and otherwise as a
					// failed validation. _isShowing is set only just before showAd and cleared
					// when startVideo throws or the video is dismissed.
					if (_isShowing){
						FyberLogger.w(TAG, String.format("[%s] event=%s, message=%s, calling super.notifyVideoError()", _placementName, event, errorMessage));
						super.notifyVideoError();
					} else {
						FyberLogger.w(TAG, String.format("[%s] event=%s, message=%s, calling super.sendValidationEvent(Error)", _placementName, event, errorMessage));
						super.sendValidationEvent(TPNVideoValidationResult.Error);
					}
					break;
				case DISMISSED:
					// For example, IMPRESSION_CONFIRMED, AD_CONVERTED, DISMISSED yields
					// notifyVideoStarted, setVideoPlayed, notifyCloseEngagement, while a dismissal
					// without conversion yields only the close notification.
					if (_converted) {
	                super.setVideoPlayed();
						_converted = false;
					}
					_isShowing = false;
	            super.notifyCloseEngagement();

	            // With the owning adapter's precache flag on, each dismissal starts the fetch for
	            // the following video.
	            if (_nxAdapter._fyberPreCache){
					// to cache the next video
					fetchRewardedVideo();
				}
					break;
			}
		} catch(Exception e){
			FyberLogger.e(TAG, "caught exception in onEvent()", e);
			// Mirrors the ERROR case, choosing the report by whether an ad is currently showing.
			if (_isShowing) {
				super.notifyVideoError();
			} else
				super.sendValidationEvent(TPNVideoValidationResult.Error);
		}
	}
}
