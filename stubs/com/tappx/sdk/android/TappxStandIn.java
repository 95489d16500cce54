/*
 * Stand-in for the Tappx ads SDK (com.tappx.sdk.android), which no package registry serves. It is
 * not the SDK: the package holds only the members that com.tappx.unity and the mediation's Tappx
 * adapters call. Ads fill when asked, or fail for an ad unit that failAdUnit names, and every
 * listener is called on the main looper. A full-screen ad shows as a plain dialog: a tap on it is a
 * click and closing it dismisses the ad; a rewarded video plays for VIDEO_MILLIS.
 */
package com.tappx.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TappxStandIn {

	/** How long a rewarded video plays before it is completed. */
	public static final long VIDEO_MILLIS = 3000;

	private static final Map<String, TappxAdError> FAILING = new ConcurrentHashMap<String, TappxAdError>();

	private TappxStandIn() {
	}

	/**
	 * Makes every later load of this ad unit fail with the error, and the playing of its rewarded
	 * video fail; a null error lets it fill again.
	 */
	public static void failAdUnit(String adUnitId, TappxAdError error) {
		if (error == null) {
			FAILING.remove(adUnitId);
		} else {
			FAILING.put(adUnitId, error);
		}
	}

	static TappxAdError errorFor(String adUnitId) {
		return FAILING.get(adUnitId);
	}

	static void log(String message) {
		Log.i("Tappx", message);
	}

	/** The ad's creative: one solid shape with a word on it. */
	static void paint(TextView view, AdRequest request, int color) {
		view.setText(request.isTest() ? "Test ad" : "Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
	}

	/** What an interstitial and a rewarded video share: load, readiness, show as a dialog, destroy. */
	public abstract static class FullscreenAd {
		final Handler main = new Handler(Looper.getMainLooper());
		private final Context context;
		private final String adUnitId;
		private AdRequest request = new AdRequest();
		private boolean autoShow;
		private boolean ready;
		private int loads;
		private Dialog dialog;

		FullscreenAd(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public void setAutoShowWhenReady(boolean autoShow) {
			this.autoShow = autoShow;
		}

		public void loadAd() {
			loadAd(new AdRequest());
		}

		public void loadAd(AdRequest adRequest) {
			log("load " + adUnitId + " " + adRequest);
			request = adRequest;
			ready = false;
			final int load = ++loads;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (load != loads) {
						return; // destroyed or loaded again meanwhile
					}
					TappxAdError error = errorFor(adUnitId);
					if (error != null) {
						loadFailed(error);
						return;
					}
					ready = true;
					loaded();
					if (autoShow) {
						show();
					}
				}
			});
		}

		public boolean isReady() {
			return ready;
		}

		public void show() {
			if (!ready || errorFor(adUnitId) != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						notShown();
					}
				});
				return;
			}
			ready = false;
			TextView creative = new TextView(context);
			paint(creative, request, Color.rgb(0x6A, 0x1B, 0x9A));
			creative.setOnClickListener(v -> clicked());
			dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(creative);
			dialog.setOnDismissListener(d -> {
				dialog = null;
				closed();
			});
			dialog.show();
			main.post(new Runnable() {
				@Override
				public void run() {
					shown();
				}
			});
		}

		public void destroy() {
			loads++;
			ready = false;
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		abstract void loaded();

		abstract void loadFailed(TappxAdError error);

		abstract void notShown();

		abstract void shown();

		abstract void clicked();

		abstract void closed();
	}
}
