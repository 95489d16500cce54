/*
 * Fetches a URL and returns the response as a JSONObject through UrlPlusAds.readUrlInJsonRequest.
 * Both load methods make the same request, and subclasses add their handling on top.
 */
package com.gi.adslibrary.remoteconfig.parser;

import com.gi.adslibrary.util.UrlPlusAds;

import org.json.JSONObject;

public class ConfigParserBase {

	private static ConfigParserBase configParser = null;

	public static ConfigParserBase shareConfigParser() {
		if (configParser == null) {
			configParser = new ConfigParserBase();
		}

		return configParser;
	}

	
	public JSONObject loadConfigParser(String url) throws Exception {
		JSONObject adJson = null;

		adJson = (JSONObject) UrlPlusAds.readUrlInJsonRequest(url, "UTf-8", false);
		if (adJson == null) {
		}

		return adJson;
	}

	
	public JSONObject loadConfigParserRequest(String url) throws Exception {
		JSONObject adJson = null;
		
		// The cast throws ClassCastException if the reader returns anything other than a
		// JSONObject; a null result is returned as null.
		adJson = (JSONObject) UrlPlusAds.readUrlInJsonRequest(url, "UTf-8", false);
		
		return adJson;
	}

}
