/*
 * Stand-in for the Vungle ads SDK (com.vungle.warren), which no package registry serves as a jar. It
 * is not the SDK: the package holds only the members that the mediation's Vungle adapters call.
 * Vungle.init starts it, and then placements fill when loaded, or fail for an app or placement id
 * that fail(id, code) names. Every callback is called on the main looper, and every call the app
 * makes is kept in calls. A full-screen ad shows as a plain dialog (a tap on it is a click, closing
 * it ends the ad); its video is complete, and earns its reward, after VIDEO_MILLIS. A banner is a
 * plain view of its size.
 */
package com.vungle.warren;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VungleStandIn {

	/** How long a full-screen ad's video plays before it is complete. */
	public static final long VIDEO_MILLIS = 3000;

	/** Every SDK call the app made, in order, e.g. "init app-1", "loadAd placement-1", "ccpa OPTED_OUT". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, Integer> FAILING = new ConcurrentHashMap<String, Integer>();

	private VungleStandIn() {
	}

	/**
	 * Makes every later init with this app id, or every later load and play of this placement, fail
	 * with the exception code; code 0 lets it succeed again.
	 */
	public static void fail(String id, int exceptionCode) {
		if (exceptionCode == 0) {
			FAILING.remove(id);
		} else {
			FAILING.put(id, exceptionCode);
		}
	}

	static VungleException errorFor(String id) {
		Integer code = FAILING.get(id);
		return code == null ? null : new VungleException(code, "failed on request: " + id);
	}

	static void record(String call) {
		calls.add(call);
		Log.i("Vungle", call);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The ad's creative: one solid shape with a word on it. */
	static TextView creative(TextView view, int color) {
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
