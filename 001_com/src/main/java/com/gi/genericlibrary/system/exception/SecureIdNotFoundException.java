package com.gi.genericlibrary.system.exception;

/**
 * Esta custom exception se genera cuando se intenta obtener el SecureId para 
 * el android_id obtenido desde el nucleo central.
 * 
 */

public class SecureIdNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * C2DMManager.init rethrows this unchanged, so the version and notification updates after its
	 * try block are skipped.
	 */
	public SecureIdNotFoundException() {
		super();
	}

	public SecureIdNotFoundException(String msg) {
		super(msg);
	}

	public SecureIdNotFoundException(String msg, Throwable t) {
		super(msg, t);
	}

	public SecureIdNotFoundException(Throwable t) {
		super(t);
	}

}
