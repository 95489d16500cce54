/*
 * Stand-in for the ad SDK's native ad handler (com.nativex.msdk, not in the tree): only its listener
 * types, which the click controller calls.
 */
package com.nativex.msdk.out;

import java.util.List;

public class MvNativeHandler {

	public interface NativeAdListener {
		void onAdLoaded(List<Campaign> campaigns, int count);

		void onAdLoadError(String message);

		void onAdFramesLoaded(List<Frame> frames);

		void onAdClick(Campaign campaign);
	}

	public interface NativeTrackingListener {
		void onStartRedirection(Campaign campaign, String url);

		void onShowLoading(Campaign campaign);

		void onRedirectionFailed(Campaign campaign, String url);

		boolean onInterceptDefaultLoadingDialog();

		void onFinishRedirection(Campaign campaign, String url);

		void onDownloadStart(Campaign campaign);

		void onDownloadProgress(int progress);

		void onDownloadFinish(Campaign campaign);

		void onDismissLoading(Campaign campaign);
	}
}
