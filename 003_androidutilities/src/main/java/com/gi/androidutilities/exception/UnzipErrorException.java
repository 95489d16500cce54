package com.gi.androidutilities.exception;

/**
 * Thrown by UnZip when a zip file or stream cannot be unpacked.
 */
public class UnzipErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnzipErrorException(String message) {
		super(message);
	}
}
