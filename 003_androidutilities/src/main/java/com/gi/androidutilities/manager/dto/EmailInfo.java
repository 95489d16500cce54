package com.gi.androidutilities.manager.dto;

import java.util.HashMap;

/**
 * Address of a mailto link and its query parameters (cc, subject, body...).
 */
public class EmailInfo {

	private String address;
	private HashMap<String, String> parameters = new HashMap<String, String>();

	public EmailInfo(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}
}
