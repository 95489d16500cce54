/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), with only the calls the
 * app makes. Nothing is sent anywhere: sessions are counted and each event is kept and logged, so
 * the measures can be read.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Api key of the last session started. */
	public static String apiKey;

	/** Sessions started and not ended yet. */
	public static int openSessions;

	/** Every event logged, in order, as {eventId, parameters}. */
	public static final List<Object[]> loggedEvents = Collections.synchronizedList(new ArrayList<Object[]>());

	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
		openSessions++;
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		loggedEvents.add(new Object[] { eventId, new HashMap<String, String>(parameters) });
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}
}
