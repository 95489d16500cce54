/*
 * Stand-in for the ad SDK's request parameters (com.nativex.msdk, not in the tree): ordered
 * name/value pairs written as a URL-encoded query string.
 */
package com.nativex.msdk.base.common.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> pairs = new ArrayList<String[]>();

	public void add(String name, String value) {
		pairs.add(new String[] { name, value });
	}

	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8)).append('=');
			if (p[1] != null) {
				sb.append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
