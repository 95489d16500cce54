/* Stand-in for the Pangle SDK's entry point (see PangleStandIn): start-up for an app id. */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.PangleStandIn;

/**
 * Start-up success here turns only on PangleStandIn's failure list for the app id, unlike the real
 * SDK, which makes its own start-up checks.
 */
public final class PAGSdk {

	private static volatile boolean initSuccess;

	private PAGSdk() {
	}

	public interface PAGInitCallback {
		void success();

		void fail(int code, String message);
	}

	public static void init(Context context, final PAGConfig config, final PAGInitCallback callback) {
		PangleStandIn.record("init " + config.appId);
		PangleStandIn.context = context.getApplicationContext();
		PangleStandIn.post(() -> {
			Integer failure = PangleStandIn.failureFor(config.appId);
			initSuccess = failure == null;
			if (failure == null) {
				callback.success();
			} else {
				callback.fail(failure, "failed on request: " + config.appId);
			}
		});
	}

	public static boolean isInitSuccess() {
		return initSuccess;
	}
}
