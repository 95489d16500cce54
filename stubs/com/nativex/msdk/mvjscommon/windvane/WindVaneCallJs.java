/*
 * Stand-in for the ad SDK's JavaScript bridge (com.nativex.msdk, not in the tree): fires an event
 * with its Base64 parameter on the end page's window, as a DOM CustomEvent.
 */
package com.nativex.msdk.mvjscommon.windvane;

import org.json.JSONObject;

public class WindVaneCallJs {

	private static final WindVaneCallJs INSTANCE = new WindVaneCallJs();

	public static WindVaneCallJs getInstance() {
		return INSTANCE;
	}

	public static void fireEvent(WindVaneWebView webView, String event, String params) {
		webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
				+ ", {detail: " + JSONObject.quote(params) + "}));", null);
	}
}
