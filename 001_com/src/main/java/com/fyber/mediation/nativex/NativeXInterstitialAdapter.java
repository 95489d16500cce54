/*
 * Interstitial side of the NativeX mediation. checkForAds resolves a placement id, then reports an
 * ad that is already ready, fetches one on the main thread, or asks the parent adapter for a
 * session first. show hands a ready ad to the NativeX SDK, and onEvent turns NativeX ad events
 * into Fyber availability and lifecycle callbacks. _isShowing, set in show and cleared on
 * dismissal or failure, decides whether an ERROR event counts as a display error or a failed load.
 * The placement id is resolved once and kept in _placementName.
 */
package com.fyber.mediation.nativex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.nativex.common.NetworkConnectionManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Map;

public class NativeXInterstitialAdapter extends InterstitialMediationAdapter implements OnAdEventV2 {

    /**
     * Bound to the main looper so fetchAd runs on the UI thread whatever thread checkForAds is
     * called on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity = null;
    /**
     * Empty means not yet resolved; initPlacementName fills it at most once and later calls reuse
     * it.
     */
    private String _placementName = "";
    private boolean _isShowing = false;
    private final Map<String, Object> configs;
    private static final String TAG = "NativeXInterstitialAdapter";

	/**
	 * Set only when the parent is a NativeXAdapter; used to read its session state and to request
	 * a session.
	 */
	private NativeXAdapter _nxAdapter;

    public NativeXInterstitialAdapter(MediationAdapter adapter, Activity activity,
            Map<String, Object> configs) {
        super(adapter);

        mActivity = activity;
        this.configs = configs;

        if (adapter instanceof NativeXAdapter) {
            _nxAdapter = (NativeXAdapter) adapter;
        }
    }

    @Override
    protected void show(Activity activity) {
        try {
            // Connectivity is checked before readiness, so with no network the error is reported
            // without asking the SDK about the ad.
            if (NetworkConnectionManager.getInstance(activity).isConnected()) {
                if (MonetizationManager.isAdReady(_placementName) == false) {
                    super.interstitialError("Ad is not ready");
                }
                else {
                    // Set before showAd so that an ERROR event during display goes to
                    // interstitialError and not to setAdNotAvailable.
                    _isShowing = true;
                    MonetizationManager.showAd(activity, _placementName, this);
                }
            }
            else {
                FyberLogger.e(TAG, "Cannot show ad; no internet connection available!");
                super.interstitialError("Cannot show ad; No internet connection available!");
            }

        } catch (Exception e) {
            FyberLogger.e(TAG, "caught unhandled exception in show()", e);
            super.interstitialError(e.getLocalizedMessage());
            // If we get here we can't trust the state of _isShowing - always
            // reset it
            _isShowing = false;
        }
    }

	@Override
	protected void checkForAds(Context context) {
		try {
		    initPlacementName();
            // Without a placement id there is nothing to query, so the check ends with an ad
            // error.
            if (StringUtils.nullOrEmpty(_placementName)) {
                FyberLogger.w(TAG, "Error: no placement id");
                super.setAdError("Error: no placement id");
                return ;
            }

			// A ready ad is reported at once; otherwise the result of a fetch arrives later
			// through onEvent as FETCHED, ALREADY_FETCHED or ERROR.
			boolean isAdReady = MonetizationManager.isAdReady(_placementName);
            if (!isAdReady) {
	    			// A fetch is only tried once a session exists, and this object is passed as
	    			// the event listener.
	    			if (_nxAdapter._isInitialized) {
				mHandler.post(new Runnable() {

				    @Override
				    public void run() {
					try {
					    MonetizationManager.fetchAd(mActivity, _placementName,
						    NativeXInterstitialAdapter.this);

					} catch (Exception e) {
					    FyberLogger
						    .e(
							    TAG,
							    "caught exception in checkForAds() runnable",
							    e);
					    // A fetch that throws on the main thread is reported as not available,
					    // since no event will follow.
					    setAdNotAvailable();
					}

				    }
				});
	    			}
	    			else {
	    					// Without a session, no fetch is attempted and the ad is reported as
	    					// not available on this call.
	    					_nxAdapter.createSession();
	    					super.setAdNotAvailable();
	    			}
            }
            else {
                super.setAdAvailable();
            }

		} catch (Exception e) {
			FyberLogger.e(TAG, "caught unhandled exception", e);
			super.setAdNotAvailable();
		}
	}

    /**
     * Context data wins over config. For example, context "A" and config "B" give "A"; empty
     * context and config "B" give "B"; if both are empty an ad error is set and the field stays
     * empty, so the next call tries again.
     */
    private void initPlacementName() {
        if (!StringUtils.notNullNorEmpty(_placementName)) {

            String placementNameFromContext = (String)getContextData().get("tpn_placement_id");
            String placementNameFromConfig =  MediationAdapter.getConfiguration(configs, NativeXAdapter.INTERSTITIAL_PLACEMENT, String.class);

            FyberLogger.d(TAG, "Context placement id: " + placementNameFromContext);
            FyberLogger.d(TAG, "Config placement id: " + placementNameFromConfig);

            if (StringUtils.notNullNorEmpty(placementNameFromContext)) {
                _placementName = placementNameFromContext;
            }
            else if (StringUtils.notNullNorEmpty(placementNameFromConfig)) {
                FyberLogger.w(TAG, "No placement id found in context data, falling back to configs.");
                _placementName = placementNameFromConfig;
            }
            else {
                FyberLogger.w(TAG, "Error: no placement id");
                setAdError("Error: no placement id");
            }

            FyberLogger.d(TAG, "Using placement id: " + _placementName);
        }
    }

    @Override
    public void onEvent(AdEvent event, AdInfo adInfo, String errorMessage) {
        try {
            switch (event) {
            case FETCHED:
            // An ad the SDK already holds is treated the same as a fresh fetch.
            case ALREADY_FETCHED:
                super.setAdAvailable();
                break;

            case IMPRESSION_CONFIRMED:
                super.interstitialShown();
                break;

            // Leaving the app is the only event that counts as a click.
            case USER_NAVIGATES_OUT_OF_APP:
                super.interstitialClicked();
                break;

            case DISMISSED:
                _isShowing = false;
                super.interstitialClosed();
                break;

            case ERROR:
                FyberLogger.w(TAG, String.format(
                        "--- [%s] event=%s, message=%s, calling super.interstitialError(%s) ---",
                        _placementName, event, errorMessage, errorMessage));

                // For example, an error while showing an ad ends the display through
                // interstitialError, while an error during a fetch only marks the ad unavailable.
                if (_isShowing) {
                    super.interstitialError(errorMessage);
                } else {
                    super.setAdNotAvailable();
                }
                break;

            // Other NativeX events are ignored.
            default:
                break;
            }

        } catch (Exception e) {
            FyberLogger.e(TAG, "caught exception in onEvent()", e);
            // An exception here is reported as an interstitial error, whether or not an ad is
            // showing.
            super.interstitialError(e.getLocalizedMessage());
        }
    }
}
