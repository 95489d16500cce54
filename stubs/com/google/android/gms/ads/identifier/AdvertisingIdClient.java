/*
 * Stand-in for Play services' AdvertisingIdClient (an AAR, not on Maven Central), with only the
 * members the project calls. There are no Play services here: the device's advertising id is a
 * random UUID made once and kept in the app's own preferences, and ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

	private static final String PREFERENCES = "com.google.android.gms.ads.identifier";
	private static final String KEY = "advertising_id";

	/** Blocks on disk, so callers keep it off the main thread. */
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(KEY, id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
