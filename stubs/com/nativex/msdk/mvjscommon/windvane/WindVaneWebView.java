/*
 * Stand-in for the ad SDK's end-page web view (com.nativex.msdk, not in the tree): a WebView that
 * tells its listener about page loading.
 */
package com.nativex.msdk.mvjscommon.windvane;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WindVaneWebView extends WebView {

	public WindVaneWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	public void setWebViewListener(final WebViewListener listener) {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return listener.shouldOverrideUrlLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				listener.onReceivedError(String.valueOf(error.getDescription()));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished();
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				listener.onProgressChanged();
			}
		});
	}
}
