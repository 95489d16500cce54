/*
 * Runs the game inside one activity. The player view is created and set as the whole content, the
 * activity publishes itself as the player's current activity, and then each lifecycle and focus
 * change is forwarded to the player.
 */
package com.cyvivio.headsoccerlaliga;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * UnityPlayerNativeActivity class.
 * 
 * Launcher activity: hosts the engine's player view and passes its lifecycle on to it.
 * 
 */
public class UnityPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// This is a static field, so other code reaches this activity through the player class.
		UnityPlayer.currentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onDestroy() {
		// quit runs before super.onDestroy, while the activity has not yet finished tearing down.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus is passed on after the framework has handled it.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
