package com.gi.pushlibrary.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gi.pushlibrary.data.NotificationData;

/**
 * Receives the C2DM broadcasts (REGISTRATION and RECEIVE) and hands each one to the app's service,
 * the C2DMBaseReceiver whose class name the notification settings store.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String serviceClass = new NotificationData(context).getServiceClassQualifiedName();
		if (serviceClass != null && serviceClass.length() > 0) {
			context.startService(new Intent(intent).setClassName(context, serviceClass));
		}
	}
}
