/*
 * Stand-in for the ad SDK's table of video reports to send (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.db;

import android.content.ContentValues;

import com.nativex.msdk.videocommon.report.VideoReport;

public class ReportDao {

	private final DatabaseHelper helper;

	private ReportDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	public static ReportDao getInstance(DatabaseHelper helper) {
		return new ReportDao(helper);
	}

	public void insert(VideoReport report) {
		ContentValues values = new ContentValues();
		values.put("data", VideoReport.serialize(report));
		helper.getWritableDatabase().insert("report", null, values);
	}
}
