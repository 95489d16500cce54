/*
 * Stand-in for Google's C2DM service, which is gone. C2DMessaging hands it the REGISTER and
 * UNREGISTER requests that it would start the service with. It answers as the service did, with a
 * REGISTRATION broadcast to the requesting app: a registration id that it makes for this device, app
 * and sender (always the same for the three), "unregistered", or an "error" when the
 * request names no sender.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class C2DMService {

	private static final String TAG = "C2DMService";

	/** Registration id of each registered app, by package name. */
	public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

	public static void startService(Context context, Intent request) {
		PendingIntent app = request.getParcelableExtra("app");
		String packageName = app.getCreatorPackage();
		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		answer.setPackage(packageName);
		answer.addCategory(packageName);

		if ("com.google.android.c2dm.intent.UNREGISTER".equals(request.getAction())) {
			registrations.remove(packageName);
			answer.putExtra("unregistered", packageName);
		} else {
			String sender = request.getStringExtra("sender");
			if (sender == null || sender.length() == 0) {
				answer.putExtra("error", "INVALID_SENDER");
			} else {
				String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				String id = UUID.nameUUIDFromBytes((device + "/" + packageName + "/" + sender).getBytes(StandardCharsets.UTF_8)).toString();
				registrations.put(packageName, id);
				answer.putExtra("registration_id", id);
			}
		}
		Log.i(TAG, request.getAction() + " from " + packageName + " -> " + answer.getExtras());
		context.sendBroadcast(answer);
	}
}
