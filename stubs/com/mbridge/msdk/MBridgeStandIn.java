/*
 * Stand-in for the Mintegral ads SDK (com.mbridge.msdk), which no package registry serves as a jar. It
 * is not the SDK: the package holds only the members that the mediation's Mintegral adapters call.
 * init starts it (and makes a new buyer token); then each handler's ad fills when loaded, or fails for
 * an app or unit id that fail(id, code, name) names, with the SDK's error text "errorCode: <code>
 * errorMessage: <message> errorMsg is <name>". Every callback is called on the main looper, and every
 * call the app makes is kept in calls. A full-screen ad shows as a plain dialog (a tap on it is a
 * click, closing it closes the ad); its video is complete after VIDEO_MILLIS.
 */
package com.mbridge.msdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MBridgeStandIn {

	/** How long a full-screen ad's video plays before it is complete. */
	public static final long VIDEO_MILLIS = 3000;

	/** Every SDK call the app made, in order, e.g. "init app-1 key-1", "consent 1", "loadFromBid unit-1 <token>". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Set by a successful init, null after a failed one. */
	public static volatile String buyerUid;

	private static final Map<String, String> FAILING = new ConcurrentHashMap<String, String>();

	private MBridgeStandIn() {
	}

	/** Makes every later init with this app id, or load of this unit id, fail with the code and name; code 0 lets it succeed again. */
	public static void fail(String id, int code, String name) {
		if (code == 0) {
			FAILING.remove(id);
		} else {
			FAILING.put(id, error(code, "failed on request: " + id, name));
		}
	}

	/** The error text for the id, null when it does not fail. */
	public static String errorFor(String id) {
		return FAILING.get(id);
	}

	public static String error(int code, String message, String name) {
		return "errorCode: " + code + " errorMessage: " + message + " errorMsg is " + name;
	}

	public static void record(String call) {
		calls.add(call);
		Log.i("Mintegral", call);
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** What a full-screen ad tells its handler, which turns it into its listener's calls. */
	public interface Events {
		void loaded(MBridgeIds ids);

		void failedToLoad(MBridgeIds ids, String error);

		void shown(MBridgeIds ids);

		void failedToShow(MBridgeIds ids, String error);

		void clicked(MBridgeIds ids);

		void completed(MBridgeIds ids);

		void closed(MBridgeIds ids, RewardInfo rewardInfo);
	}

	/** One handler's ad: loaded for its unit (from a bid or not), shown once, reporting to events while set. */
	public static final class Ad {
		private final Context context;
		private final MBridgeIds ids;
		private volatile Events events;
		private volatile boolean ready;

		public Ad(Context context, String placementId, String unitId) {
			this.context = context;
			this.ids = new MBridgeIds(placementId, unitId);
		}

		public void setEvents(Events events) {
			this.events = events;
		}

		public boolean isReady() {
			return ready;
		}

		/** Loads the unit's ad; bidToken is the won bid's token, null for a load without bid. */
		public void load(final String bidToken) {
			record((bidToken == null ? "load " : "loadFromBid ") + ids.getUnitId() + (bidToken == null ? "" : " " + bidToken));
			post(() -> {
				String error = buyerUid == null ? error(10, "SDK not initialized", "NOT_INITIALIZED")
						: bidToken != null && bidToken.trim().isEmpty() ? error(11, "empty bid token", "EMPTY_BID_TOKEN")
						: errorFor(ids.getUnitId());
				ready = error == null;
				Events to = events;
				if (to != null && error == null) to.loaded(ids);
				if (to != null && error != null) to.failedToLoad(ids, error);
			});
		}

		/** Shows the loaded ad (for the reward id, if any) as a dialog: a tap is a click, the video is complete after VIDEO_MILLIS, closing it closes the ad. */
		public void show(String call, String rewardId) {
			record(call + " " + ids.getUnitId() + (rewardId == null ? "" : " " + rewardId));
			if (!ready) {
				post(() -> {
					Events to = events;
					if (to != null) to.failedToShow(ids, "no ad loaded for " + ids.getUnitId());
				});
				return;
			}
			ready = false;
			final Handler main = new Handler(Looper.getMainLooper());
			final boolean[] complete = new boolean[1];
			final Runnable videoEnds = () -> {
				complete[0] = true;
				Events to = events;
				if (to != null) to.completed(ids);
			};
			TextView creative = new TextView(context);
			creative.setText("Ad");
			creative.setTextColor(Color.WHITE);
			creative.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
			creative.setGravity(Gravity.CENTER);
			creative.setOnClickListener(v -> {
				Events to = events;
				if (to != null) to.clicked(ids);
			});
			Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(creative);
			dialog.setOnDismissListener(d -> {
				main.removeCallbacks(videoEnds);
				Events to = events;
				if (to != null) to.closed(ids, new RewardInfo(complete[0]));
			});
			dialog.show();
			main.post(() -> {
				Events to = events;
				if (to != null) to.shown(ids);
			});
			main.postDelayed(videoEnds, VIDEO_MILLIS);
		}
	}
}
