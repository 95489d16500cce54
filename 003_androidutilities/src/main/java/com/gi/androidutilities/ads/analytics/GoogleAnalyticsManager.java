/*
 * Forwards activity lifecycle, screen views and events to the Google Analytics EasyTracker.
 * onStart and onStop hand the activity to EasyTracker, which opens and closes tracking around it.
 * measuringScreen sets the screen name on the shared tracker before sending an app view, and
 * trackEvent maps the four Event fields onto an event hit. onResume and onPause are empty, and
 * measuringReferrer only logs.
 */
package com.gi.androidutilities.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gi.androidutilities.util.log.LogUtility;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * An class that implements the analytics interface to be able to use the analytics manager for Google analytics
 * 
 *
 */
public class GoogleAnalyticsManager implements IAnalyticsManager {
	
	private static final String TAG = GoogleAnalyticsManager.class.getSimpleName();

	@Override
	public void onStart(Activity activity) {
		
		LogUtility.i(TAG,  "Start tracking " + activity.getClass().getSimpleName() + " activity");
		
		// The Easy Tracker starts and stop the connexion
		EasyTracker.getInstance(activity).activityStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
		LogUtility.i(TAG, "Stop tracking " + activity.getClass().getSimpleName() + " activity");
		
		// The Easy Tracker starts and stop the connexion
		EasyTracker.getInstance(activity).activityStop(activity);
	}
	
	@Override
	public void measuringScreen(Context context, String screenName) {
		
		LogUtility.i(TAG,  "Measuring screen " + screenName);
		
		Tracker easyTracker = EasyTracker.getInstance(context);
		// "&cd" is the screen-name field of the Measurement Protocol. Because it is set on the
		// shared tracker, it stays on later hits from that tracker until another screen is
		// measured.
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void trackEvent(Context context, Event event) {
		
		LogUtility.i(TAG,  "Tracking event " + event.toString());
		
		Tracker easyTracker = EasyTracker.getInstance(context);
		// The shorter Event constructors default optValue to 0, so such events send a value of 0
		// rather than no value.
		easyTracker.send(MapBuilder.createEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getOptValue()).build());
	}
	
	@Override
	public void measuringReferrer(Context context, Intent intent) {
		
		LogUtility.i(TAG, "Referrer received");
	}
}
