/*
 * Stand-in for the ad SDK's video player view (com.nativex.msdk, not in the tree): plays the video
 * through android.media.MediaPlayer (sound only: the stand-in draws no picture, just a black box)
 * and tells its listener the start, each second's progress, buffering past the buffer time, errors
 * and the end. A local file that cannot be opened falls back to the stream URL.
 */
package com.nativex.msdk.playercommon;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private PlayerStateListener listener;
	private String url;
	private String streamUrl;
	private int bufferSeconds;
	private boolean muted;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				int position = player.getCurrentPosition();
				listener.onPlayProgress((position + 500) / 1000, (player.getDuration() + 500) / 1000);
				// the next tick comes on the next whole second of the video
				handler.postDelayed(this, 1000 - position % 1000);
			}
		}
	};

	private final Runnable bufferTimedOut = new Runnable() {
		@Override
		public void run() {
			listener.OnBufferingStar("buffering longer than " + bufferSeconds + " s");
		}
	};

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public boolean initVFPData(String url, String streamUrl, PlayerStateListener listener) {
		this.url = url;
		this.streamUrl = streamUrl;
		this.listener = listener;
		return !TextUtils.isEmpty(url);
	}

	/** Buffering longer than this many seconds is reported; 0 reports none. */
	public void initBufferIngParam(int seconds) {
		bufferSeconds = seconds;
	}

	/** Plays from the position in milliseconds. */
	public void playVideo(int position) {
		release();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(tick);
				listener.onPlayCompleted();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(tick);
				listener.onPlayError("player error " + what + "/" + extra);
				return true;
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && bufferSeconds > 0) {
					handler.postDelayed(bufferTimedOut, bufferSeconds * 1000L);
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					handler.removeCallbacks(bufferTimedOut);
					listener.OnBufferingEnd();
				}
				return false;
			}
		});
		try {
			try {
				player.setDataSource(url);
			} catch (Exception e) {
				if (TextUtils.isEmpty(streamUrl) || streamUrl.equals(url)) {
					throw e;
				}
				listener.onPlaySetDataSourceError(String.valueOf(e.getMessage()));
				player.reset();
				player.setDataSource(streamUrl);
			}
			player.prepare();
			if (muted) {
				player.setVolume(0, 0);
			}
			player.seekTo(position);
			player.start();
		} catch (Exception e) {
			release();
			listener.onPlayError(String.valueOf(e.getMessage()));
			return;
		}
		listener.onPlayStarted(player.getDuration() / 1000);
		handler.post(tick);
	}

	/** The position in milliseconds. */
	public int getCurPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	public void closeSound() {
		muted = true;
		if (player != null) {
			player.setVolume(0, 0);
		}
	}

	public void openSound() {
		muted = false;
		if (player != null) {
			player.setVolume(1, 1);
		}
	}

	public void onResume() {
		if (player != null && !player.isPlaying()) {
			player.start();
			handler.post(tick);
		}
	}

	public void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		handler.removeCallbacks(tick);
	}

	public void release() {
		handler.removeCallbacks(tick);
		handler.removeCallbacks(bufferTimedOut);
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
