package com.gi.androidutilities.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gi.androidutilities.util.log.LogUtility;

/**
 * An class that implements the analytics interface for comScore. The app has no comScore SDK, so
 * the measures are only written to the debug log.
 */
public class ComScoreAnalyticsManager implements IAnalyticsManager {

	private static final String TAG = ComScoreAnalyticsManager.class.getSimpleName();

	@Override
	public void onStart(Activity activity) {
		LogUtility.d(TAG, "Start tracking " + activity.getClass().getSimpleName() + " activity");
	}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public void onPause(Activity activity) {}

	@Override
	public void onStop(Activity activity) {
		LogUtility.d(TAG, "Stop tracking " + activity.getClass().getSimpleName() + " activity");
	}

	@Override
	public void measuringScreen(Context context, String screenName) {
		LogUtility.d(TAG, "Measuring screen " + screenName);
	}

	@Override
	public void trackEvent(Context context, Event event) {
		LogUtility.d(TAG, "Tracking event " + event.toString());
	}

	@Override
	public void measuringReferrer(Context context, Intent intent) {
		LogUtility.d(TAG, "Referrer received");
	}
}
