package com.gi.genericlibrary.net;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Manage https connections and response operations
 */
public class HttpsManager {

	private static final String tag = HttpsManager.class.getSimpleName();

	/**
	 * Make a https call to specific url using GET. Doesn't add custom header.
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @return HttpEntity that contends response values; null in exception case
	 */
	public static HttpEntity requestGet(Context context, String serviceURL) {
		// entity stays null unless the request completes; every exception is only printed, so
		// callers must null-check the result.
		HttpEntity entity = null;
		try {
			// Each call builds its own HttpsClient from the context; nothing is shared between
			// requests.
			HttpsClient hSClient = new HttpsClient(context);
			HttpResponse response;
			HttpGet httpGet = new HttpGet(serviceURL);
			// HttpsClient is used through the HttpClient interface, so the request runs
			// synchronously on the calling thread.
			response = ((HttpClient) hSClient).execute(httpGet);
			entity = response.getEntity();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Make a https call to specific url using GET. Sets custom headers in
	 * headers param.
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @param headers
	 *            List of BasicNameValuePair
	 * @return HttpEntity that contends response values; null in exception case
	 */
	public static HttpEntity requestGet(Context context, String serviceURL,
			List<BasicNameValuePair> headers) {
		HttpEntity entity = null;
		// A null header list is treated as empty, so the request goes out with no custom headers.
		List<BasicNameValuePair> tmpHeaders = headers;
		if (tmpHeaders == null) {
			tmpHeaders = new ArrayList<BasicNameValuePair>();
		}
		try {
			HttpsClient hSClient = new HttpsClient(context);
			HttpResponse response;
			HttpGet httpGet = new HttpGet(serviceURL);

			// Add custom headers to http requests
			for (BasicNameValuePair h : tmpHeaders) {
				// addHeader appends, so duplicate names in the list are all sent. The POST
				// overloads use setHeader, where the last duplicate wins.
				httpGet.addHeader(h.getName(), h.getValue());
			}
			response = ((HttpClient) hSClient).execute(httpGet);
			entity = response.getEntity();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Make a https call to specific url using POST. Doesn't add custom header.
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @param body
	 *            String with the request body
	 * @return HttpEntity that contends response values; null in exception case
	 */
	public static HttpEntity requestPost(Context context, String serviceURL,
			String body) {

		// The null is the headers list. The String body selects the headers/body overload.
		return requestPost(context, serviceURL, null, body);

	}

	/**
	 * Make a https call to specific url using POST. Sends the params list as
	 * url encoded form parameters, without custom headers.
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @param params
	 *            List of BasicNameValuePair
	 * @return HttpEntity that contends response values; null in exception case
	 */
	public static HttpEntity requestPost(Context context, String serviceURL,
			List<BasicNameValuePair> params) {
		// The null is the headers list. The params list selects the headers/params overload.
		return requestPost(context, serviceURL, null, params);
	}

	/**
	 * Make a https call to specific url using POST. Sets custom headers in
	 * headers param.
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @param headers
	 *            List of BasicNameValuePair
	 * @param body
	 *            String with the request body
	 * @return HttpEntity that contends response values; null in exception case
	 */
	public static HttpEntity requestPost(Context context, String serviceURL,
			List<BasicNameValuePair> headers, String body) {
		HttpEntity entity = null;
		try {
			HttpsClient hSClient = new HttpsClient(context);
			HttpResponse response;
			HttpPost httpPost = new HttpPost(serviceURL);
			// The body is sent with StringEntity's default charset, unlike the form overload,
			// which encodes as UTF-8.
			StringEntity s = new StringEntity(body);
			httpPost.setEntity(s);

			// Add custom headers to http requests
			if (headers != null && headers.size() > 0) {
				for (BasicNameValuePair h : headers) {
					// setHeader replaces any earlier header of the same name, so a header given
					// here overrides one set on the entity.
					httpPost.setHeader(h.getName(), h.getValue());
				}
			}

			response = ((HttpClient) hSClient).execute(httpPost);
			entity = response.getEntity();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Make a https call to specific url using POST. Send param in params field
	 * and set custom headers in headers param
	 * 
	 * @param context
	 *            Context
	 * @param serviceURL
	 *            String with the url to invoke
	 * @param headers
	 *            List of BasicNameValuePair
	 * @param params
	 *            List of BasicNameValuePair
	 * @return HttpEntity that contends response values; null if the url is
	 *         null or in exception case
	 */
	public static HttpEntity requestPost(Context context, String serviceURL,
			List<BasicNameValuePair> headers, List<BasicNameValuePair> params) {
		// Null params become an empty form body rather than an error.
		List<BasicNameValuePair> tmpParams = params;
		if (tmpParams == null) {
			tmpParams = new ArrayList<BasicNameValuePair>();
		}
		HttpEntity entity = null;
		// A null url returns null without creating a client.
		if (serviceURL != null) {
			try {

				HttpsClient hSClient = new HttpsClient(context);
				HttpResponse response;
				HttpPost httpPost = new HttpPost(serviceURL);

				// Add parameters to http requests
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(tmpParams,
						"UTF-8");

				httpPost.setEntity(ent);

				// Add custom headers to http requests
				if (headers != null && headers.size() > 0) {
					for (BasicNameValuePair h : headers) {
						httpPost.setHeader(h.getName(), h.getValue());
					}
				}
				response = ((HttpClient) hSClient).execute(httpPost);
				entity = response.getEntity();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
}
