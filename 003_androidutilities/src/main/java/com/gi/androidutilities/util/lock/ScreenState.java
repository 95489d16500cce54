/*
 * Turns an activity's focus state and the display's on/off state into foreground and background
 * callbacks for a subclass. The activity reports focus through setActivityFocus. The first gain of
 * focus registers a receiver for screen-on and screen-off broadcasts, and unregisterReceivers
 * removes it again. Screen-on fires the foreground callback only while focus is held, while
 * screen-off always fires the background callback. volumePressed lets one focus loss on API 11 or
 * 12 skip the background callback.
 */
package com.gi.androidutilities.util.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public abstract class ScreenState {

	private boolean activityFocus;

	protected BroadcastReceiver mReceiver;

	private boolean volumePressed;

	protected boolean displayON;

	protected abstract void activityOnForeground();

	protected abstract void activityOnBackground();
	
	public String toString(){
		
		return new StringBuilder("ActivityFocus ").append(activityFocus).
				append(" mReceiver ").append(mReceiver).toString();
	}
	
	public void setActivityFocus(boolean activityFocus, Activity activity) {
	
		this.activityFocus = activityFocus;
		if (activityFocus) {
			activityOnForeground();
			if (mReceiver == null)
				registerReceivers(activity);
		} else {
			// A loss flagged by volumePressed skips the background callback once, and the flag is
			// cleared either way so only that single loss is skipped.
			if (!volumePressed)
				activityOnBackground();
			volumePressed = false;

		}
	}

	private void turnOn() {
		if (activityFocus) {
			activityOnForeground();
		}
	}

	private void registerReceivers(Activity activity) {

		if (mReceiver == null) {
			mReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(mReceiver, filter);
		}
	}

	public void unregisterReceivers(Activity activity) {
		if (null != mReceiver) {
			// An IllegalArgumentException for a receiver that is not registered is swallowed, and
			// the field is cleared so the next focus gain registers a fresh receiver.
			try {
				activity.unregisterReceiver(mReceiver);
			} catch (final IllegalArgumentException e) {
			}
			mReceiver = null;
		}
	}

	public void volumePressed() {
		if (Build.VERSION.SDK_INT == 12 || Build.VERSION.SDK_INT == 11)
			volumePressed = true;
	}

	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				displayON = true;
				turnOn();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				displayON = false;
				activityOnBackground();
			}
			Log.d("tag", new StringBuilder("DISPLAY ").append(displayON)
					.toString());
		}

	}

}
