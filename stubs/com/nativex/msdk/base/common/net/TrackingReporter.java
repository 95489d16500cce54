/*
 * Stand-in for the ad SDK's tracking reporter (com.nativex.msdk, not in the tree): sends a GET to a
 * tracking URL on a background thread. fetch() is the plain GET that the other network stand-ins
 * use too.
 */
package com.nativex.msdk.base.common.net;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TrackingReporter {

	public TrackingReporter(Context context) {
	}

	public void report(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch(url);
				} catch (IOException e) {
					Log.w("TrackingReporter", "report failed: " + url, e);
				}
			}
		}).start();
	}

	/** GETs the URL and returns the body; a status other than 2xx throws. */
	public static byte[] fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		try {
			if (c.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
