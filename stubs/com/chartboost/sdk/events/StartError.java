/* Stand-in for the Chartboost SDK's start error (see ChartboostStandIn): its code and the exception behind it. */
package com.chartboost.sdk.events;

public final class StartError {

	public enum Code {
		INVALID_CREDENTIALS
	}

	private final Code code;
	private final Exception exception;

	public StartError(Code code, Exception exception) {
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
