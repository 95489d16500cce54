/*
 * Stand-in for the Chartboost ads SDK (com.chartboost.sdk), which no package registry serves as a
 * jar. It is not the SDK: the package holds only the members that the mediation's Chartboost network
 * and rewarded adapter call. Chartboost.startWithAppId starts it; a rewarded ad then caches when
 * asked, or fails for an app id or location that fail(id, true) names. Every callback is called on
 * the main looper, and every call the app makes is kept in calls. A rewarded ad shows as a plain
 * dialog (a tap on it is a click, closing it dismisses it); it earns its reward after VIDEO_MILLIS.
 */
package com.chartboost.sdk;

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
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ChartboostStandIn {

	/** How long a rewarded ad's video plays before it earns its reward. */
	public static final long VIDEO_MILLIS = 3000;

	/** Every SDK call the app made, in order, e.g. "start app-1", "cache Default", "consent gdpr 1". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final Set<String> FAILING = ConcurrentHashMap.newKeySet();

	private ChartboostStandIn() {
	}

	/** Makes every later start with this app id, or every later cache and show of this location, fail (or succeed again). */
	public static void fail(String id, boolean failing) {
		if (failing) {
			FAILING.add(id);
		} else {
			FAILING.remove(id);
		}
	}

	public static boolean fails(String id) {
		return FAILING.contains(id);
	}

	public static void record(String call) {
		calls.add(call);
		Log.i("Chartboost", call);
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Shows the ad as a full-screen dialog, one solid shape with a word on it: onShown runs once it is
	 * up, onTap at each tap, onComplete after VIDEO_MILLIS unless it was closed first, onClose when
	 * it is closed.
	 */
	public static void showDialog(Runnable onShown, Runnable onTap, Runnable onComplete, Runnable onClose) {
		Handler main = new Handler(Looper.getMainLooper());
		Context context = Chartboost.context;
		TextView creative = new TextView(context);
		creative.setText("Ad");
		creative.setTextColor(Color.WHITE);
		creative.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		creative.setGravity(Gravity.CENTER);
		creative.setOnClickListener(v -> onTap.run());
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(creative);
		dialog.setOnDismissListener(d -> {
			main.removeCallbacks(onComplete);
			onClose.run();
		});
		dialog.show();
		main.post(onShown);
		main.postDelayed(onComplete, VIDEO_MILLIS);
	}
}
