/*
 * Stand-in for the ad SDK's table of requests to send again (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.db;

import android.content.ContentValues;

import com.nativex.msdk.base.entity.PendingRequest;

public class PendingRequestDao {

	private final DatabaseHelper helper;

	private PendingRequestDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	public static PendingRequestDao getInstance(DatabaseHelper helper) {
		return new PendingRequestDao(helper);
	}

	public void insert(PendingRequest request) {
		ContentValues values = new ContentValues();
		values.put("url", request.url);
		values.put("method", request.method);
		values.put("body", request.body);
		values.put("user_id", request.userId);
		helper.getWritableDatabase().insert("pending_request", null, values);
	}
}
