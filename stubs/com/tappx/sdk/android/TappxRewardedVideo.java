/*
 * Stand-in for the Tappx SDK's rewarded video (see TappxStandIn): once shown, the video completes
 * after TappxStandIn.VIDEO_MILLIS unless it is closed before.
 */
package com.tappx.sdk.android;

import android.content.Context;

public class TappxRewardedVideo extends TappxStandIn.FullscreenAd {

	private TappxRewardedVideoListener listener;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onRewardedVideoCompleted(TappxRewardedVideo.this);
			}
		}
	};

	public TappxRewardedVideo(Context context, String adUnitId) {
		super(context, adUnitId);
	}

	public void setListener(TappxRewardedVideoListener listener) {
		this.listener = listener;
	}

	@Override
	void loaded() {
		if (listener != null) {
			listener.onRewardedVideoLoaded(this);
		}
	}

	@Override
	void loadFailed(TappxAdError error) {
		if (listener != null) {
			listener.onRewardedVideoLoadFailed(this, error);
		}
	}

	@Override
	void notShown() {
		if (listener != null) {
			listener.onRewardedVideoPlaybackFailed(this);
		}
	}

	@Override
	void shown() {
		if (listener != null) {
			listener.onRewardedVideoStart(this);
		}
		// In this stub, completion comes on a fixed timer rather than when the real video reaches
		// its end.
		main.postDelayed(completion, TappxStandIn.VIDEO_MILLIS);
	}

	@Override
	void clicked() {
		if (listener != null) {
			listener.onRewardedVideoClicked(this);
		}
	}

	@Override
	void closed() {
		main.removeCallbacks(completion);
		if (listener != null) {
			listener.onRewardedVideoClosed(this);
		}
	}
}
