/*
 * Stand-in for the Chartboost SDK's entry point (see ChartboostStandIn): start, logging level and
 * the user's data-use consent.
 */
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.DataUseConsent;

public final class Chartboost {

	static Context context;
	private static volatile boolean started;

	private Chartboost() {
	}

	/** Starts the SDK for the app; the callback gets null, or the error when the app id fails. */
	public static void startWithAppId(Context context, final String appId, String appSignature, final StartCallback callback) {
		ChartboostStandIn.record("start " + appId);
		Chartboost.context = context.getApplicationContext();
		ChartboostStandIn.post(() -> {
			started = !ChartboostStandIn.fails(appId);
			callback.onStartCompleted(started ? null
					: new StartError(StartError.Code.INVALID_CREDENTIALS, new Exception("failed on request: " + appId)));
		});
	}

	public static boolean isSdkStarted() {
		return started;
	}

	public static void setLoggingLevel(LoggingLevel level) {
		ChartboostStandIn.record("logging " + level);
	}

	public static void addDataUseConsent(Context context, DataUseConsent consent) {
		ChartboostStandIn.record("consent " + consent.getPrivacyStandard() + " " + consent.getConsent());
	}
}
