/*
 * Stand-in for the ad SDK's device helpers (com.nativex.msdk, not in the tree): the active network's
 * type (ConnectivityManager.TYPE_*), or -1 with no network.
 */
package com.nativex.msdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
