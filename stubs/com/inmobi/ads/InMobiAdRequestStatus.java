/*
 * Stand-in for the InMobi SDK's status of a failed request (see com.inmobi.sdk.InMobiSdk).
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class InMobiAdRequestStatus {

	public enum StatusCode {
		REQUEST_INVALID
	}

	private final StatusCode statusCode;
	private final String message;

	public InMobiAdRequestStatus(StatusCode statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	/** Loads the placement's ad on the main looper: null when it fills, else why it failed. */
	static void load(final long placementId, final Consumer<InMobiAdRequestStatus> done) {
		new Handler(Looper.getMainLooper()).post(() -> done.accept(placementId > 0 ? null
				: new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId)));
	}
}
