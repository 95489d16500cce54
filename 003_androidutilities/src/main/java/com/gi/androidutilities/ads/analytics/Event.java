package com.gi.androidutilities.ads.analytics;

/**
 * Class used to define an Analytics event
 * 
 * 
 */
public class Event {

	/**
	 * Event category (required)
	 */
	private String category;
	/**
	 * Event action (required)
	 */
	private String action;
	/**
	 * Event label (not required)
	 */
	private String label;
	/**
	 * Event value (not required)
	 */
	private Long optValue;

	/**
	 * The message of the event
	 * 
	 * @param category
	 *            Event category (required)
	 * @param action
	 *            Event action (required)
	 * @param label
	 *            Event label (not required)
	 * @param optValue
	 *            Event value (not required)
	 */
	public Event(String category, String action, String label, Long optValue) {
		// The fields are stored as given, so this constructor and the setters let the label or the
		// value be null.
		this.category = category;
		this.action = action;
		this.label = label;
		this.optValue = optValue;
	}
	
	/**
	 * The message of the event
	 * 
	 * @param category
	 *            Event category (required)
	 * @param action
	 *            Event action (required)
	 * @param label
	 *            Event label (not required)
	 */
	public Event(String category, String action, String label) {
		// The shorter constructors fill a missing label with "" and a missing value with 0 instead
		// of null.
		this(category, action, label, Long.valueOf(0));
	}
	
	/**
	 * The message of the event
	 * 
	 * @param category
	 *            Event category (required)
	 * @param action
	 *            Event action (required)
	 */
	public Event(String category, String action) {
		this(category, action, "", Long.valueOf(0));
	}
	
	/**
	 * The message of the event
	 * 
	 * @param category
	 *            Event category (required)
	 */
	public Event(String category) {
		// A category-only event is sent with an empty action and an empty label.
		this(category, "", "", Long.valueOf(0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Used only for log lines; null fields print as "null".
		return "category: " + category + ",action: " + action + ",label: " + label + ",opt value: " + optValue;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the optValue
	 */
	public Long getOptValue() {
		return optValue;
	}

	/**
	 * @param optValue the optValue to set
	 */
	public void setOptValue(Long optValue) {
		this.optValue = optValue;
	}
}
