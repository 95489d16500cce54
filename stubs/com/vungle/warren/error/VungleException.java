/*
 * Stand-in for the Vungle SDK's error (see com.vungle.warren.VungleStandIn): a message and a code.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {

	/** A load or play before a successful init. */
	public static final int NOT_INITIALIZED = 9;
	/** A play, or a banner asked for, with no ad loaded for the placement. */
	public static final int AD_NOT_LOADED = 10;

	private final int exceptionCode;

	public VungleException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
