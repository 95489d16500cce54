package com.gi.adslibrary.data;

import java.util.Map;

/**
 * One ad publisher of the config's "publicityPublishers" list: its id, the name that picks the
 * manager, its publisher id (an ad unit), whether it serves interstitials, its weight and its
 * parameters (ad units by size and placement).
 */
public class PublicityData {

	private int id;
	private String name;
	private String publisherID;
	private boolean hasInterstitial;
	private int weight;
	private Map<String, String> parameters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public boolean hasInterstitial() {
		return hasInterstitial;
	}

	public void setHasInterstitial(boolean hasInterstitial) {
		this.hasInterstitial = hasInterstitial;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
