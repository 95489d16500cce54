/*
 * Stand-in for the Google Mobile Ads SDK, in the older API that the ads library calls (this
 * package: AdRequest, AdSize, AdView, AdListener, InterstitialAd, MobileAds, reward.*). It is not
 * the SDK: it holds only the members that the app's code calls. An ad loads on the main looper and
 * then calls its listener: it fills when its ad unit id has the form ca-app-pub-<digits>/<digits>,
 * and fails with ERROR_CODE_INVALID_REQUEST for any other id. A banner is a solid coloured view, a
 * full-screen ad opens and closes, and a rewarded video plays, gives its reward and closes. The ad
 * inspector is a plain dialog that tells its listener when it is closed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.function.IntConsumer;
import java.util.regex.Pattern;

public class MobileAds {

	static final String TAG = "GoogleMobileAds";

	private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

	private static RewardedVideoAd rewardedVideoAd;

	public static void initialize(Context context, String applicationCode) {
		Log.i(TAG, "initialize " + applicationCode);
	}

	/** Shows the ad inspector over the context (an activity) on the main looper. */
	public static void openAdInspector(final Context context, final OnAdInspectorClosedListener listener) {
		Log.i(TAG, "openAdInspector");
		post(() -> {
			TextView text = new TextView(context);
			text.setText("Ad Inspector");
			Dialog dialog = new Dialog(context);
			dialog.setContentView(text);
			dialog.setOnDismissListener(d -> listener.onAdInspectorClosed());
			dialog.show();
		});
	}

	/** The one rewarded video ad of the app. */
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) {
			rewardedVideoAd = new RewardedVideo();
		}
		return rewardedVideoAd;
	}

	/** Loads an ad of the unit: on the main looper, fills or fails with an error code. */
	static void load(final String adUnitId, final Runnable filled, final IntConsumer failed) {
		Log.i(TAG, "load " + adUnitId);
		post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
					filled.run();
				} else {
					failed.accept(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static final class RewardedVideo implements RewardedVideoAd {

		/** The reward that an ad unit gives for a video watched to its end. */
		private static final RewardItem REWARD = new RewardItem() {
			@Override
			public String getType() {
				return "coins";
			}

			@Override
			public int getAmount() {
				return 10;
			}

			@Override
			public String toString() {
				return getAmount() + " " + getType();
			}
		};

		private RewardedVideoAdListener listener;
		private boolean loaded;

		@Override
		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
		}

		@Override
		public void loadAd(String adUnitId, AdRequest request) {
			load(adUnitId, () -> {
				loaded = true;
				listener.onRewardedVideoAdLoaded();
			}, errorCode -> listener.onRewardedVideoAdFailedToLoad(errorCode));
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public void show() {
			if (loaded) {
				loaded = false;
				post(() -> {
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoStarted();
					listener.onRewarded(REWARD);
					listener.onRewardedVideoAdClosed();
				});
			}
		}
	}
}
