/*
 * Stand-in for the ad SDK's reward (com.nativex.msdk, not in the tree): name and amount, parsed from
 * JSON such as {"name":"coins","amount":10}.
 */
package com.nativex.msdk.reward.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward {

	private final String name;
	private final int amount;

	private Reward(String name, int amount) {
		this.name = name;
		this.amount = amount;
	}

	public static Reward parse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		return new Reward(o.getString("name"), o.getInt("amount"));
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}
}
