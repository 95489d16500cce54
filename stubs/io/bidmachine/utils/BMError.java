/* Stand-in for the BidMachine SDK's error (see BidMachineStandIn): a code and a message. */
package io.bidmachine.utils;

public final class BMError {

	/** Stand-in codes: a load before initialize, a show with no loaded ad. */
	public static final int NOT_INITIALIZED = 101;
	public static final int NOT_LOADED = 102;

	private final int code;
	private final String message;

	public BMError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "BMError(" + code + ", " + message + ")";
	}
}
