/*
 * Broadcast receiver that only logs the received action together with whether InternetConnection
 * reports a connection; it changes no state and starts no other work.
 */
package com.gi.androidutilities.net.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gi.androidutilities.connectivity.InternetConnection;
import com.gi.androidutilities.util.log.LogUtility;

public class NetworkStateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtility.d("AndroidUtilities", NetworkStateReceiver.class.getSimpleName(), "action: " + intent.getAction() + " hay conexion -> " + InternetConnection.thereIsConnection(context));
	}


}
