/*
 * Counts the activities in the foreground in one lazily created shared instance. Callers increment
 * and decrement the count as each activity enters and leaves the foreground.
 */
package com.gi.androidutilities.util.system;

import android.app.Activity;

public class ControlBackgroundApplication {

	private static ControlBackgroundApplication controlBackgroundApplication = null;

	public static ControlBackgroundApplication instanceControlBackgroundApplication() {

		if (controlBackgroundApplication == null) {
			controlBackgroundApplication = new ControlBackgroundApplication();
		}

		return controlBackgroundApplication;
	}

	private int numActivitiesInForeground = 0;

	public boolean isThisApplicationComeFromBackground(Activity activity, boolean hasPassedByStartActivity) {

		boolean isInBackground = false;

		// Reports a return from the background only when no activity is counted, this activity is
		// not finishing, and the caller passed true.
		if (numActivitiesInForeground == 0
				&& !activity.isFinishing()
				&& hasPassedByStartActivity) {
			isInBackground = true;
		}

		return isInBackground;
	}

	public void incrementActivitiesInForeground() {
		numActivitiesInForeground++;
	}

	public void decrementActivitiesInForeground() {
		numActivitiesInForeground--;
	}

}
