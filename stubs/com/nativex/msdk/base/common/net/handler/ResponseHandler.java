/*
 * Stand-in for the ad SDK's response handler (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.base.common.net.handler;

public interface ResponseHandler {

	void onSuccess(String response);

	void onFailed(String response);
}
