/*
 * Stand-in for EasyTracker of the Google Analytics v3 SDK: one tracker for the app that follows
 * the activities between activityStart and activityStop. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	/** Activities started and not stopped yet. */
	public int activeActivities;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		activeActivities++;
		Log.i("GoogleAnalytics", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		if (activeActivities > 0) {
			activeActivities--;
		}
		Log.i("GoogleAnalytics", "activityStop " + activity.getClass().getSimpleName());
	}
}
