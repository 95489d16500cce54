/*
 * Stand-in for one of the ad SDK's log helpers (com.nativex.msdk, not in the tree): writes to the
 * Android log.
 */
package com.nativex.msdk.base.utils;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
