/*
 * Stand-in for the tracker of the Google Analytics v3 SDK (com.google.analytics.tracking.android),
 * with only the calls the app makes. Nothing is sent anywhere: each hit, merged with the fields set
 * on the tracker, is kept and logged, so the measures can be read.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";

	private final Map<String, String> fields = new HashMap<String, String>();

	/** Every hit sent, in order. */
	public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sentHits.add(hit);
		Log.i(TAG, "send " + hit);
	}
}
