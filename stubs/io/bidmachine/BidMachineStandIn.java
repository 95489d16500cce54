/*
 * Stand-in for the BidMachine ads SDK (io.bidmachine), which no package registry serves as a jar. It
 * is not the SDK: the package holds only the members that the mediation's Stack network and adapters
 * call. BidMachine.initialize starts it; an interstitial or rewarded ad then loads for its request's
 * placement, or fails for a placement that fail(placementId, code) names. A loaded ad that is not
 * shown expires after EXPIRY_MILLIS. Every callback is called on the main looper, and every call the
 * app makes is kept in calls. An ad shows as a plain dialog (a tap on it is a click, closing it
 * closes the ad); its video is finished, and a rewarded ad earns its reward, after VIDEO_MILLIS.
 */
package io.bidmachine;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BidMachineStandIn {

	/** How long an ad's video plays before it is finished. */
	public static final long VIDEO_MILLIS = 3000;
	/** How long a loaded ad may wait to be shown. */
	public static final long EXPIRY_MILLIS = 30 * 60 * 1000;

	/** Every SDK call the app made, in order, e.g. "initialize source-1", "load interstitial placement-1". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, Integer> FAILING = new ConcurrentHashMap<String, Integer>();

	private BidMachineStandIn() {
	}

	/** Makes every later load and show of this placement fail with the error code; code 0 lets it succeed again. */
	public static void fail(String placementId, int code) {
		if (code == 0) {
			FAILING.remove(placementId);
		} else {
			FAILING.put(placementId, code);
		}
	}

	static Integer failureFor(String placementId) {
		return FAILING.get(placementId);
	}

	static void record(String call) {
		calls.add(call);
		Log.i("BidMachine", call);
	}

	static Handler main() {
		return new Handler(Looper.getMainLooper());
	}

	/** Shows the ad as a full-screen dialog, one solid shape with a word on it, and returns it. */
	static Dialog dialog(Context context, Runnable onTap, Runnable onClose) {
		TextView creative = new TextView(context);
		creative.setText("Ad");
		creative.setTextColor(Color.WHITE);
		creative.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
		creative.setGravity(Gravity.CENTER);
		creative.setOnClickListener(v -> onTap.run());
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(creative);
		dialog.setOnDismissListener(d -> onClose.run());
		dialog.show();
		return dialog;
	}
}
