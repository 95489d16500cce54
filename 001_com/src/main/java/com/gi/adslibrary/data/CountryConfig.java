/*
 * Holds one country's weighted publisher lists, filled through setters. The getters return the
 * stored lists themselves, so changes made to them show in this object; each list is null until it
 * is set.
 */
package com.gi.adslibrary.data;

import java.util.List;

/**
 * The banner and interstitial publishers of one country, with their weights.
 */
public class CountryConfig {

	private String isoCode;
	private List<PublisherWeight> bannerPublishers;
	private List<PublisherWeight> interstitialPublishers;

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public List<PublisherWeight> getBannerPublishers() {
		return bannerPublishers;
	}

	public void setBannerPublishers(List<PublisherWeight> bannerPublishers) {
		this.bannerPublishers = bannerPublishers;
	}

	public List<PublisherWeight> getInterstitialPublishers() {
		return interstitialPublishers;
	}

	public void setInterstitialPublishers(List<PublisherWeight> interstitialPublishers) {
		this.interstitialPublishers = interstitialPublishers;
	}
}
