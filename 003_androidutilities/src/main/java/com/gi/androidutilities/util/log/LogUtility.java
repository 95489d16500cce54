/*
 * Forwards messages to android.util.Log at five levels, with overloads that pass a throwable along
 * or join two strings with a hyphen. As the constants are set, only debug calls reach the log, and
 * every other call returns without doing anything.
 */
package com.gi.androidutilities.util.log;

import android.util.Log;

/**
 * Log utilities; each level is enabled by its SHOW_ flag.
 */
public class LogUtility {

	public static final boolean DEBUG_MODE = false;

	public final static boolean SHOW_ERROR = false;
	public final static boolean SHOW_WARN = false;
	public final static boolean SHOW_INFO = false;
	/**
	 * Debug is the only level switched on. Because the flags are static final constants, the
	 * disabled branches can be dropped at compile time.
	 */
	public final static boolean SHOW_DEBUG = true;
	public final static boolean SHOW_VERBOSE = false;

	public static void v(final String tag, final String msg) {
		if (SHOW_VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void i(final String tag, final String msg) {
		if (SHOW_INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(final String tag, final String msg) {
		if (SHOW_WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(final String tag, final String msg) {
		if (SHOW_ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void d(final String tag, final String msg) {
		if (SHOW_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void v(final String tag, final String logThis, Throwable t) {
		if (SHOW_VERBOSE) {
			Log.v(tag, logThis, t);
		}
	}

	public static void I(final String tag, final String logThis, Throwable t) {
		if (SHOW_INFO) {
			Log.i(tag, logThis, t);
		}
	}

	public static void w(final String tag, final String logThis, Throwable t) {
		if (SHOW_WARN) {
			Log.w(tag, logThis, t);
		}
	}

	public static void e(final String tag, final String logThis, Throwable t) {
		if (SHOW_ERROR) {
			Log.e(tag, logThis, t);
		}
	}

	public static void d(final String tag, final String logThis, Throwable t) {
		if (SHOW_DEBUG) {
			Log.d(tag, logThis, t);
		}
	}

	public static void d(final String tag, final String toLog,
			final String logThis) {
		if (SHOW_DEBUG) {
			// String.valueOf turns a null first part into the text null, so d(tag, null, "x") logs
			// "null-x".
			Log.d(tag, new StringBuilder(String.valueOf(toLog)).append("-").append(logThis)
					.toString());
		}
	}

	public static void i(final String tag, final String toLog,
			final String logThis) {
		if (SHOW_INFO) {
			// Unlike the debug variant, a null toLog makes the StringBuilder constructor throw
			// NullPointerException once this level is enabled; the same holds for w, e and v
			// below.
			Log.i(tag, new StringBuilder(toLog).append("-").append(logThis)
					.toString());
		}
	}

	public static void w(final String tag, final String toLog,
			final String logThis) {
		if (SHOW_WARN) {
			Log.w(tag, new StringBuilder(toLog).append("-").append(logThis)
					.toString());
		}
	}

	public static void e(final String tag, final String toLog,
			final String logThis) {
		if (SHOW_ERROR) {
			Log.e(tag, new StringBuilder(toLog).append("-").append(logThis)
					.toString());
		}
	}

	public static void v(final String tag, final String toLog,
			final String logThis) {
		if (SHOW_VERBOSE) {
			Log.v(tag, new StringBuilder(toLog).append("-").append(logThis)
					.toString());
		}
	}
}
