package com.gi.adslibrary.mediation;

import com.gi.adslibrary.manager.AdmobMediationAdManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the custom events that AdMob mediation drives: the publisher's name, the cleaning of its
 * ads (an event is first marked ready to clean, then cleaned on a later pass) and the reading of
 * the server parameter, a JSON object of the network's ids such as {"placementid": "123"}.
 */
public abstract class BasicMediationEvent {

	private boolean readyToClean;

	/**
	 * AdMob mediation makes an event for each ad it asks the network for; the mediation manager
	 * cleans the event's ads on its later loads.
	 */
	protected BasicMediationEvent() {
		AdmobMediationAdManager.getInstance().addCleanableEvent(this);
	}

	public abstract String getPublisher();

	/**
	 * Releases the event's ads.
	 *
	 * @return true when nothing is left to clean.
	 */
	public abstract boolean cleanAds();

	public boolean isReadyToClean() {
		return readyToClean;
	}

	public void setReadyToClean(boolean readyToClean) {
		this.readyToClean = readyToClean;
	}

	/**
	 * @return the server parameter's keys and values, or null when nothing can be read from it.
	 */
	protected Map<String, String> checkParameters(String serverParameter) {
		if (serverParameter == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(serverParameter);
			Map<String, String> parameters = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				parameters.put(key, json.getString(key));
			}
			return parameters.isEmpty() ? null : parameters;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @return the parameter's value, or null when it is missing.
	 */
	protected String getParameterString(Map<String, String> parameters, String key) {
		return parameters.get(key);
	}
}
