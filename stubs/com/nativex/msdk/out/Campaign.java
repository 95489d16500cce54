/*
 * Stand-in for the ad SDK's public campaign (com.nativex.msdk, not in the tree): the campaign's data
 * as the campaign server gives it, in JSON.
 */
package com.nativex.msdk.out;

import org.json.JSONObject;

public class Campaign {

	protected final JSONObject data;

	public Campaign(JSONObject data) {
		this.data = data;
	}

	public float getRating() {
		return (float) data.optDouble("rating", 0);
	}
}
