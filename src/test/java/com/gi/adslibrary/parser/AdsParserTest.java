/*
 * Checks how the shared ad parser picks banner and interstitial publishers for the device country.
 * Before each test, the game config's ads object is loaded into the singleton parser, so a test
 * that loads its own document replaces that state. Each test chooses the country by setting the
 * default locale, and the @After method puts the original locale back so other tests are not
 * affected.
 */
package com.gi.adslibrary.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gi.adslibrary.ConfigHost;
import com.gi.adslibrary.data.PublicityData;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AdsParserTest {

	private final Locale locale = Locale.getDefault();
	private final AdsParser parser = AdsParser.shareAdsParser();

	@Before
	public void loadTheGameConfig() throws Exception {
		parser.loadAdsParser(new JSONObject(ConfigHost.gameConfig()).getJSONObject(AdsParser.TAG_ADS));
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void choosesByTheDeviceCountryWithTheDefaultsForOthers() {
		// With es-ES the country entry applies, and passing true gives a different banner
		// publisher for the same country.
		Locale.setDefault(new Locale("es", "ES"));
		assertEquals("admob", parser.getBannerPublisherByCountryIsoCode(false).getName());
		assertEquals("interstitial_admob", parser.getInterstitialPublisherByCountryIsoCode(false).getName());
		assertEquals("admobmediation", parser.getBannerPublisherByCountryIsoCode(true).getName());

		// Japan has no country entry in this config, so the defaults answer both banner and
		// interstitial.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("admobmediation", parser.getBannerPublisherByCountryIsoCode(false).getName());
		assertEquals("admobmediation", parser.getInterstitialPublisherByCountryIsoCode(false).getName());
	}

	@Test
	public void drawsByWeightAndWeightsUnderOneHundredLeaveTheRestEmpty() throws Exception {
		// The weights 30 and 20 add up to 50 of 100, so about half the draws should find no
		// publisher, and the interstitial default list is empty.
		parser.loadAdsParser(new JSONObject("{\"publicityDefault\": [{\"id\": 7, \"weight\": 30}, {\"id\": 8, \"weight\": 20}],"
				+ " \"publicityInterstitialDefault\": [], \"publicityByCountry\": [],"
				+ " \"publicityPublishers\": [{\"id\": 7, \"name\": \"seven\"}, {\"id\": 8, \"name\": \"eight\"}]}"));
		Locale.setDefault(Locale.JAPAN);

		Set<String> drawn = new HashSet<>();
		// Every outcome has at least a 20 percent chance per draw, so missing one in 400 draws is
		// practically impossible.
		for (int i = 0; i < 400; i++) {
			PublicityData publisher = parser.getBannerPublisherByCountryIsoCode(false);
			drawn.add(publisher == null ? "none" : publisher.getName());
		}

		assertTrue(drawn.toString(), drawn.contains("seven") && drawn.contains("eight") && drawn.contains("none"));
		assertEquals(3, drawn.size());
		// An empty interstitial default list and no country entry yield null rather than a
		// publisher.
		assertNull(parser.getInterstitialPublisherByCountryIsoCode(false));
	}
}
