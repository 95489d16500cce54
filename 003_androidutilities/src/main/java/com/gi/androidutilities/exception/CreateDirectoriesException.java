package com.gi.androidutilities.exception;

/**
 * Thrown by UnZip when the folders of a zip entry cannot be created.
 */
public class CreateDirectoriesException extends Exception {

	private static final long serialVersionUID = 1L;

	public CreateDirectoriesException(String message) {
		super(message);
	}
}
