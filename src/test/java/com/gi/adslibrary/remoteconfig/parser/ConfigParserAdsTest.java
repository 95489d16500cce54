/*
 * Serves ad configs from a local test host and checks that ConfigParserAds fills the shared
 * AdsParser from them. Loading either a URL or the app's own package reads the JSON document. When
 * the document has an ads object, that object replaces the parser's publishers, defaults and
 * per-country lists. A document without one leaves the parser as it was, and a server stopped
 * before the request makes the base loader throw.
 */
package com.gi.adslibrary.remoteconfig.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.gi.adslibrary.ConfigHost;
import com.gi.adslibrary.data.CountryConfig;
import com.gi.adslibrary.parser.AdsParser;
import com.gi.adslibrary.util.UrlPlusAds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdsConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserAdsTest {

	private static final String CONFIG_URL = ConfigHost.URL + "/Android/config_" + ConfigHost.PACKAGE + ".json?version=1";

	@Test
	public void loadsTheServedConfigIntoTheParser() throws Exception {
		ConfigHost.serve(ConfigHost.PACKAGE + ".json", ConfigHost.gameConfig());

		ConfigParserAds.sharedConfigParserAds().loadConfigParser(CONFIG_URL);

		AdsParser parser = AdsParser.shareAdsParser();
		assertEquals("admobmediation", parser.getPublicityPublisher(1).getName());
		// Publisher parameters are kept as a map keyed by slot name, here levelEnd.
		assertEquals("ca-app-pub-0000000000000000/1000000005", parser.getPublicityPublisher(1).getParameters().get("levelEnd"));
		assertEquals("ca-app-pub-0000000000000000/3000000001", parser.getPublicityPublisher(3).getPublisherID());
		// Country entries are keyed by lower-case ISO code.
		CountryConfig spain = parser.getPublishersByCountryMap().get("es");
		assertEquals(Integer.valueOf(2), spain.getBannerPublishers().get(0).getId());
		assertEquals(Integer.valueOf(3), spain.getInterstitialPublishers().get(0).getId());
		assertEquals(Integer.valueOf(1), parser.getPublishersDefault().getInterstitialPublishers().get(0).getId());
		// The other reader, which first tries the body as gzip.
		JSONObject read = (JSONObject) UrlPlusAds.readUrlInJson(CONFIG_URL, UrlPlusAds.ENCODING_UTF8);
		assertEquals(3, read.getJSONObject("ads").getJSONArray("publicityPublishers").length());
	}

	@Test
	public void loadsTheAppsOwnConfigByItsPackage() throws Exception {
		ConfigHost.serve(ConfigHost.PACKAGE + ".json", "{\"ads\": {\"publicityPublishers\": [{\"id\": 4, \"name\": \"admob\"}]}}");

		// The URL is built from the application context here, not passed in by the test.
		ConfigParserAds.sharedConfigParserAds().loadConfigParser(RuntimeEnvironment.getApplication(), false);

		assertEquals("admob", AdsParser.shareAdsParser().getPublicityPublisher(4).getName());
	}

	@Test
	public void aDocumentWithoutAdsLeavesTheParserAsItWas() throws Exception {
		ConfigHost.serve(ConfigHost.PACKAGE + ".json", ConfigHost.gameConfig());
		ConfigParserAds.sharedConfigParserAds().loadConfigParser(CONFIG_URL);
		// This document has publishers at its top level but no ads object around them.
		ConfigHost.serve("other.game.json", "{\"publicityPublishers\": []}");

		JSONObject document = ConfigParserAds.sharedConfigParserAds().loadConfigParser(ConfigHost.URL + "/Android/other.game.json");

		assertFalse(document.has("ads"));
		// Still the three publishers from the first load.
		assertEquals(3, AdsParser.shareAdsParser().getPublishersConfigMap().size());
	}

	@Test
	public void anUnreachableServerFailsTheLoad() throws Exception {
		// Starting and then stopping the server leaves a URL whose port no longer answers.
		AdsConfigServer gone = new AdsConfigServer(ConfigHost.FOLDER);
		String url = gone.start();
		gone.stop();

		assertThrows(Exception.class, () -> ConfigParserBase.shareConfigParser().loadConfigParser(url + "/Android/config_x.json"));
	}
}
