/*
 * Stand-in for the ad SDK's video report (com.nativex.msdk, not in the tree): a play report (status,
 * position, length) or an error report, serialized as JSON.
 */
package com.nativex.msdk.videocommon.report;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoReport {

	private final JSONObject data = new JSONObject();

	public VideoReport(String key, int networkType, int playStatus, int curPosition, int videoLength, String url, int bty) {
		try {
			data.put("key", key).put("network_type", networkType).put("play_status", playStatus)
					.put("position", curPosition).put("video_length", videoLength).put("url", url).put("bty", bty);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public VideoReport(String key, int networkType, String url, String error) {
		try {
			data.put("key", key).put("network_type", networkType).put("url", url).put("error", error);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String serialize(VideoReport report) {
		return report.data.toString();
	}
}
