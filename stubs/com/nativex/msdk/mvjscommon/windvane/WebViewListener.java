/*
 * Stand-in for the ad SDK's web view listener (com.nativex.msdk, not in the tree).
 */
package com.nativex.msdk.mvjscommon.windvane;

public interface WebViewListener {

	boolean shouldOverrideUrlLoading();

	void onPageStarted();

	void onReceivedError(String error);

	void onProgressChanged();

	void onPageFinished();
}
