/*
 * Stand-in for the ad SDK's table of shown campaigns (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.db;

import android.content.ContentValues;

public class CampaignDao {

	private final DatabaseHelper helper;

	private CampaignDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	public static CampaignDao getInstance(DatabaseHelper helper) {
		return new CampaignDao(helper);
	}

	public void insert(String campaignId) {
		ContentValues values = new ContentValues();
		values.put("id", campaignId);
		values.put("shown_at", System.currentTimeMillis());
		helper.getWritableDatabase().insert("campaign", null, values);
	}
}
