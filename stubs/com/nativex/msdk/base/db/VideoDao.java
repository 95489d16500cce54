/*
 * Stand-in for the ad SDK's table of downloaded videos (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.db;

public class VideoDao {

	private final DatabaseHelper helper;

	private VideoDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	public static VideoDao getInstance(DatabaseHelper helper) {
		return new VideoDao(helper);
	}

	public void deleteByUrl(String url) {
		helper.getWritableDatabase().delete("video", "url = ?", new String[] { url });
	}
}
