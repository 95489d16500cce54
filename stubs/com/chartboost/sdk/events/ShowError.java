/* Stand-in for the Chartboost SDK's show error (see ChartboostStandIn): its code and the exception behind it. */
package com.chartboost.sdk.events;

public final class ShowError {

	public enum Code {
		NO_CACHED_AD, INTERNAL
	}

	private final Code code;
	private final Exception exception;

	public ShowError(Code code, Exception exception) {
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
