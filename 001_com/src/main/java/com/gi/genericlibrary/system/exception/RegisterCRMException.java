package com.gi.genericlibrary.system.exception;

/**
 * Clase usada para 'capturar'los errrores referidos a registrar el dispositivo en el WS de General CRM.
 * 
 * Se lanza cuando falla el registro en el WS de General CRM y se captura desde el onRegistered del receiver de C2DM.
 * 
 */
public class RegisterCRMException extends Exception {

	private static final long serialVersionUID = 1L;

	private String error;

	public RegisterCRMException(String error) {
		super(error);
		this.error = error;
	}

	public RegisterCRMException(String error, Throwable e) {
		super(error, e);
		this.error = error;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Returns exactly the string given to the constructor: REGISTER_FAILURE, or the first
		// error description that validateResponse took from the server reply.
		return error;
	}

}
