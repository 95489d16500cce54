package com.gi.androidutilities.exception;

/**
 * Thrown by Zip when a folder cannot be compressed.
 */
public class FileNotCompressedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileNotCompressedException() {
		super();
	}
}
