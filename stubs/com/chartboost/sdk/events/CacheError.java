/* Stand-in for the Chartboost SDK's cache error (see ChartboostStandIn): its code and the exception behind it. */
package com.chartboost.sdk.events;

public final class CacheError {

	public enum Code {
		SESSION_NOT_STARTED, NO_AD_FOUND
	}

	private final Code code;
	private final Exception exception;

	public CacheError(Code code, Exception exception) {
		this.code = code;
		this.exception = exception;
	}

	public Code getCode() {
		return code;
	}

	public Exception getException() {
		return exception;
	}
}
