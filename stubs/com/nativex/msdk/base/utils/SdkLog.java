/*
 * Stand-in for one of the ad SDK's log helpers (com.nativex.msdk, not in the tree): writes to the
 * Android log.
 */
package com.nativex.msdk.base.utils;

import android.util.Log;

public class SdkLog {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
