package com.gi.adslibrary.exception;

/**
 * Thrown when an ad provider cannot be set up or shown with the configuration it was given.
 */
public class ConfigAdsException extends Exception {

	public ConfigAdsException() {
		super();
	}
}
