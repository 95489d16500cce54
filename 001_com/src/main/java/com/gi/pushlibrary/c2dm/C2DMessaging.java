package com.gi.pushlibrary.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMService;

/**
 * Asks the C2DM service to register this app for pushes from a sender, or to unregister it. The
 * answer comes back as a REGISTRATION broadcast (see C2DMBroadcastReceiver). Google's service is
 * gone, so the request that would start it goes to its stand-in, C2DMService.
 */
public class C2DMessaging {

	private static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	private static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	private static final String EXTRA_SENDER = "sender";

	public static void register(Context context, String senderId) {
		Intent request = request(context, REQUEST_REGISTRATION_INTENT);
		request.putExtra(EXTRA_SENDER, senderId);
		C2DMService.startService(context, request);
	}

	public static void unregister(Context context) {
		C2DMService.startService(context, request(context, REQUEST_UNREGISTRATION_INTENT));
	}

	private static Intent request(Context context, String action) {
		Intent request = new Intent(action);
		request.setPackage(GSF_PACKAGE);
		request.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		return request;
	}
}
