package com.gi.androidutilities.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Common contract for the managers returned by AnalyticsManager. Some implementations leave
 * lifecycle methods empty, so callers should still forward every lifecycle call; then switching
 * the analytics type needs no caller changes.
 */
public interface IAnalyticsManager {
	
	/**
	 * Called when the activity starts
	 * 
	 * @param activity
	 *            The activity
	 */
	public void onStart(Activity activity);

	/**
	 * Called when the activity resumes
	 * 
	 * @param activity
	 *            The activity
	 */
	public void onResume(Activity activity);

	/**
	 * Called when the activity pauses
	 * 
	 * @param activity
	 *            The activity
	 */
	public void onPause(Activity activity);

	/**
	 * Called when the activity stops
	 * 
	 * @param activity
	 *            The activity
	 */
	public void onStop(Activity activity);
	
	/**
	 * Measuring the view
	 * 
	 * @param context
	 *            The context
	 * @param screenName
	 *            Name of the screen
	 */
	public void measuringScreen(Context context, String screenName);
	
	/**
	 * Tracking an analytic event
	 * 
	 * @param context The context
	 * @param event
	 *            An {@link Event} instance
	 */
	public void trackEvent(Context context, Event event);
	
	/**
	 * Measuring the referrer
	 * 
	 * @param context The context
	 * @param intent
	 *            The intent
	 */
	public void measuringReferrer(Context context, Intent intent);
}
