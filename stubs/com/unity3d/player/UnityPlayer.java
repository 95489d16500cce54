/*
 * Stand-in for the game engine's player view (com.unity3d.player.UnityPlayer). The engine itself is
 * not rebuilt: this is a plain FrameLayout that the host activity shows, and UnitySendMessage only
 * records and logs each message that the Java side sends back to the engine's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	private static final String TAG = "UnityPlayer";

	/** The activity that hosts the engine. */
	public static Activity currentActivity;

	/** Every message sent to the engine, in order, as {gameObject, method, message}. */
	public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		sentMessages.add(new String[] { gameObject, method, message });
		Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public void quit() {
		Log.i(TAG, "quit");
	}
}
