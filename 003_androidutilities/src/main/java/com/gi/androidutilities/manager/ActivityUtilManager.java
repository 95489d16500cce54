/*
 * Answers whether an activity or its whole application is on top, by asking ActivityManager for
 * the most recent running task. Each check reads that task's top ComponentName through
 * getCurrentTopActivity and compares either its class name or its package name; the background
 * checks are just the negations.
 */
package com.gi.androidutilities.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ActivityUtilManager {

	public static ComponentName getCurrentTopActivity(final Context context) {

		// "activity" is the string value of Context.ACTIVITY_SERVICE.
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService("activity");
		// Asks for at most one task, the most recent, so index 0 is the task on top.
		List<ActivityManager.RunningTaskInfo> RunningTask = mActivityManager
				.getRunningTasks(1);
		ActivityManager.RunningTaskInfo ar = RunningTask.get(0);
		return ar.topActivity;

	}

	public static String getNameCurrentTopActivity(final Context context) {

		return getCurrentTopActivity(context).getClassName().toString();

	}

	public static boolean isActivityInForeground(final Activity activity) {

		Boolean result = false;
		String nameCurrentTopActivity = ActivityUtilManager
				.getNameCurrentTopActivity(activity);
		String nameActivity = activity.getClass().getName();
		// Matches by fully qualified class name, so another instance of the same class on top also
		// counts as foreground.
		if ((activity != null) && (nameActivity.equals(nameCurrentTopActivity))) {

			result = true;
		}
		return result;

	}

	public static boolean isActivityInBackground(final Activity activity) {

		return !ActivityUtilManager.isActivityInForeground(activity);

	}

	public static boolean isApplicationInForeground(final Activity activity) {

		boolean result = false;
		// A null activity is reported as not in the foreground, so isApplicationInBackground
		// returns true for it.
		if (activity != null) {

			String packageAplication = activity.getApplicationContext()
					.getPackageName();
			ComponentName componentName = getCurrentTopActivity(activity);
			String packageNameCurrentTopActivity = componentName
					.getPackageName();
			if (packageAplication.equals(packageNameCurrentTopActivity)) {

				result = true;
			}
		}
		return result;

	}

	public static boolean isApplicationInBackground(final Activity activity) {

		return !ActivityUtilManager.isApplicationInForeground(activity);

	}

}
