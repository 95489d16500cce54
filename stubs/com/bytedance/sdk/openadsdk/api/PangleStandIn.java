/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk.api), which no package registry serves
 * as a jar. It is not the SDK: the package holds only the members that the mediation's Pangle network
 * and adapters call. PAGSdk.init starts it; banner and rewarded ads then load for a placement, or
 * fail for an app id or placement that fail(id, code) names. Each ad carries its price
 * (price(placementId, price), DEFAULT_PRICE otherwise) in its media extra info. Every callback is
 * called on the main looper, and every call the app makes is kept in calls. A banner is a plain view
 * of its size (a tap on it is a click); a rewarded ad shows as a plain dialog (a tap is a click,
 * closing it dismisses it) that earns its reward after VIDEO_MILLIS.
 */
package com.bytedance.sdk.openadsdk.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PangleStandIn {

	/** How long a rewarded ad's video plays before it earns its reward. */
	public static final long VIDEO_MILLIS = 3000;
	/** The price of an ad whose placement has none set. */
	public static final double DEFAULT_PRICE = 1.0;
	/** Stand-in error code of a load before a successful init. */
	public static final int NOT_INITIALIZED = 40000;

	/** The app's context, from PAGSdk.init. */
	public static volatile Context context;

	/** Every SDK call the app made, in order, e.g. "init app-1", "load banner placement-1", "win placement-1 2.5". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, Integer> FAILING = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Double> PRICES = new ConcurrentHashMap<String, Double>();

	private PangleStandIn() {
	}

	/** Makes every later init with this app id, or every later load of this placement, fail with the code; 0 lets it succeed again. */
	public static void fail(String id, int code) {
		if (code == 0) {
			FAILING.remove(id);
		} else {
			FAILING.put(id, code);
		}
	}

	/** The price of the placement's later ads. */
	public static void price(String placementId, double price) {
		PRICES.put(placementId, price);
	}

	public static Integer failureFor(String id) {
		return FAILING.get(id);
	}

	/** The media extra info of an ad loaded for the placement: its price. */
	public static Map<String, Object> mediaExtraInfo(String placementId) {
		Map<String, Object> info = new HashMap<String, Object>();
		Double price = PRICES.get(placementId);
		info.put("price", price == null ? DEFAULT_PRICE : price);
		return info;
	}

	public static void record(String call) {
		calls.add(call);
		Log.i("Pangle", call);
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Makes the view an ad's creative: one solid shape with a word on it. */
	public static TextView creative(TextView view, int color) {
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	/** Shows a full-screen ad as a dialog: onTap at each tap, onComplete after VIDEO_MILLIS unless closed first, onClose when closed. */
	public static void showDialog(Context context, Runnable onTap, Runnable onComplete, Runnable onClose) {
		Handler main = new Handler(Looper.getMainLooper());
		TextView creative = creative(new TextView(context), Color.rgb(0xC6, 0x28, 0x28));
		creative.setOnClickListener(v -> onTap.run());
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(creative);
		dialog.setOnDismissListener(d -> {
			main.removeCallbacks(onComplete);
			onClose.run();
		});
		dialog.show();
		main.postDelayed(onComplete, VIDEO_MILLIS);
	}
}
