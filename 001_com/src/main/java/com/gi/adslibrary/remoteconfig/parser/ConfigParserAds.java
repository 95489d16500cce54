/*
 * Fetches the app's remote configuration as JSON and, when it holds an ads object, loads that
 * object into the shared AdsParser before returning the whole JSON to the caller.
 */
package com.gi.adslibrary.remoteconfig.parser;

import android.content.Context;

import com.gi.adslibrary.parser.AdsParser;

import org.json.JSONObject;

public class ConfigParserAds extends ConfigParserBase {
	
	// The host is a setting: system property "adslibrary.remoteconfig.host", by default the one below.
	private static final String S3_ADSLIBRARY_BUCKET = System.getProperty("adslibrary.remoteconfig.host", "https://config.example") + "/Android/";	
	
	private static final String TAG_CONFIGURATION = "configuration";
	
	private static ConfigParserAds configParserAds = null;
	
	
	public static ConfigParserAds sharedConfigParserAds () {
		if (configParserAds == null) {
			configParserAds = new ConfigParserAds();
		}
		
		return configParserAds;
	}
	
	/**
	 * Overrides the base method so that fetching by explicit URL also loads the ads section. The
	 * fetched JSON is returned even when it has no ads key.
	 */
	@Override
	public JSONObject loadConfigParser(String url) throws Exception {
		JSONObject dataJson = null;
		if ((dataJson = super.loadConfigParserRequest(url)) != null) {
			if (dataJson.has(AdsParser.TAG_ADS)) {
				AdsParser.shareAdsParser().loadAdsParser(dataJson.getJSONObject(AdsParser.TAG_ADS));
			}
		}
		
		return dataJson;
	}
	
	
	/**
	 * Builds the URL from the configured host, the Android path and the package name, ending in
	 * .json, or in the alternate suffix when the flag is true. A package named a.b.c gives
	 * a.b.c.json under that path.
	 */
	public JSONObject loadConfigParser(Context context, boolean isAmazonCompilation) throws Exception {
		String packageName = context.getPackageName();
			
		String urlReq = ConfigParserAds.S3_ADSLIBRARY_BUCKET + packageName;
		if (!isAmazonCompilation)
			urlReq += ".json";
		else
			urlReq += "_amazon.json";
		
		
		JSONObject dataJson = null;
		if ((dataJson = super.loadConfigParserRequest(urlReq)) != null) {
			if (dataJson.has(AdsParser.TAG_ADS)) {
				AdsParser.shareAdsParser().loadAdsParser(dataJson.getJSONObject(AdsParser.TAG_ADS));
			}
		}
		
		return dataJson;
	}
}
