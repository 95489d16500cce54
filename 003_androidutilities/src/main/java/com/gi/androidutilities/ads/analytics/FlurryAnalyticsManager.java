/*
 * Sends activity sessions, screen views and events to FlurryAgent. onStart has to run before any
 * logging, because it loads the API key from a string resource named flurry_api_key and opens the
 * session; onStop ends that session. Every screen view is logged under one fixed event id, with
 * the screen name as a parameter. A tracked event uses its category as the event id, with its
 * action and label as parameters. onResume, onPause and measuringReferrer do nothing.
 */
package com.gi.androidutilities.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.gi.androidutilities.util.log.LogUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * An class that implements the analytics interface to be able to use the analytics manager for Flurry analytics
 * 
 *
 */
public class FlurryAnalyticsManager implements IAnalyticsManager {
	
	private static final String TAG = FlurryAnalyticsManager.class.getSimpleName();
	
	private static final String FLURRY_API_KEY_RES_NAME = "flurry_api_key";
	private static final String EVENT_ID_MEASURING_SCREEN = "measuring_screen";
	private static final String PARAMETER_KEY_SCREEN_NAME = "screenName";
	private static final String PARAMETER_KEY_ACTION = "action";
	private static final String PARAMETER_KEY_LABEL = "label";
	
	/** The api key */
	private String apiKey;
	
	
	@Override
	public void onStart(Activity activity) {
		
		LogUtility.i(TAG,  "Start tracking " + activity.getClass().getSimpleName() + " activity");
		
		// The key is resolved once and cached on this instance; AnalyticsManager keeps one shared
		// instance, so later activities reuse it. getIdentifier returns 0 for a missing resource,
		// and getString(0) then throws Resources.NotFoundException.
		if (apiKey == null) {
			int id = activity.getResources().getIdentifier(FLURRY_API_KEY_RES_NAME, "string", activity.getPackageName());
			apiKey = activity.getResources().getString(id);
		}
	      FlurryAgent.onStartSession(activity, apiKey);
	}

	@Override
	public void onResume(Activity activity) {}

	@Override
	public void onPause(Activity activity) {}

	@Override
	public void onStop(Activity activity) {
		
		LogUtility.i(TAG,  "Stop tracking " + activity.getClass().getSimpleName() + " activity");
		
      FlurryAgent.onEndSession(activity);
	}

	@Override
	public void measuringScreen(Context context, String screenName) {
		LogUtility.i(TAG,  "Measuring screen " + screenName);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAMETER_KEY_SCREEN_NAME, screenName);
		FlurryAgent.logEvent(EVENT_ID_MEASURING_SCREEN, parameters);
	}

	@Override
	public void trackEvent(Context context, Event event) {
		
		LogUtility.i(TAG,  "Tracking event " + event.toString());
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(PARAMETER_KEY_ACTION, event.getAction());
		parameters.put(PARAMETER_KEY_LABEL, event.getLabel());
		// Only action and label are sent; the event's optValue is not passed to Flurry.
		FlurryAgent.logEvent(event.getCategory(), parameters);
	}

	@Override
	public void measuringReferrer(Context context, Intent intent) {}
}
