/*
 * Stand-in for the StartApp SDK's interstitial (see StartAppSDK).
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

	private boolean ready;

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
		StartAppSDK.init(context, appId, true);
	}

	public void loadAd(AdEventListener listener) {
		StartAppSDK.post(() -> {
			ready = StartAppSDK.initialised();
			if (ready) {
				listener.onReceiveAd(this);
			} else {
				listener.onFailedToReceiveAd(this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd(AdDisplayListener listener) {
		if (!ready) {
			return;
		}
		ready = false;
		// In this stub nothing appears on screen: the ad is displayed and then hidden at once,
		// whereas the real interstitial reports hidden only when the user closes it.
		StartAppSDK.post(() -> {
			listener.adDisplayed(this);
			listener.adHidden(this);
		});
	}
}
