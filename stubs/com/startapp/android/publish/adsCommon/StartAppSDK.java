/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish): only the members that the app's
 * code calls. Ads load on the main looper and then call their listeners: they fill once the SDK has
 * been initialised with a numeric app id, and fail otherwise. A banner is a solid coloured view; a
 * loaded interstitial, once shown, is displayed and then hidden.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class StartAppSDK {

	private static String appId;

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartApp", "init " + appId);
		StartAppSDK.appId = appId;
	}

	/** @return whether the SDK has a numeric app id to serve ads for. */
	public static boolean initialised() {
		return appId != null && appId.matches("\\d+");
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
