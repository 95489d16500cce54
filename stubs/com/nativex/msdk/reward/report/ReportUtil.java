/*
 * Stand-in for the ad SDK's report sender (com.nativex.msdk, not in the tree): the SDK's report
 * server is not known here, so a report is written to the Android log.
 */
package com.nativex.msdk.reward.report;

import android.content.Context;
import android.util.Log;

public class ReportUtil {

	public static void reportVideo(Context context, String report, String unitId) {
		Log.i("ReportUtil", "video report for " + unitId + ": " + report);
	}
}
