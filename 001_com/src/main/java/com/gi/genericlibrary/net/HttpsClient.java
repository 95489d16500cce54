package com.gi.genericlibrary.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpClient that HttpsManager runs its requests through: Apache's default client, which
 * handles http and https URLs.
 */
public class HttpsClient extends DefaultHttpClient {

	public HttpsClient(Context context) {
		super();
	}
}
