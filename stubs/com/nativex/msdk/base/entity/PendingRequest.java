/*
 * Stand-in for the ad SDK's pending request (com.nativex.msdk, not in the tree): a request that
 * failed and is kept to be sent again later.
 */
package com.nativex.msdk.base.entity;

public class PendingRequest {

	public final String url;
	public final String method;
	public final String body;
	public final String userId;

	public PendingRequest(String url, String method, String body, String userId) {
		this.url = url;
		this.method = method;
		this.body = body;
		this.userId = userId;
	}
}
