/*
 * Stand-in for the ad SDK's reward request (com.nativex.msdk, not in the tree): GETs the URL with the
 * query string on a background thread and tells the handler the answer, or the failure.
 */
package com.nativex.msdk.reward.request;

import android.content.Context;

import com.nativex.msdk.base.common.net.TrackingReporter;
import com.nativex.msdk.base.common.net.handler.ResponseHandler;
import com.nativex.msdk.base.common.request.RequestParams;

import java.nio.charset.StandardCharsets;

public class RewardRequest {

	public RewardRequest(Context context) {
	}

	public void get(final String url, final RequestParams params, final ResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = new String(TrackingReporter.fetch(url + params.toQueryString()), StandardCharsets.UTF_8);
				} catch (Exception e) {
					handler.onFailed(String.valueOf(e.getMessage()));
					return;
				}
				handler.onSuccess(body);
			}
		}).start();
	}
}
