/*
 * Checked exception raised by InChIService, optionally carrying the underlying failure as its
 * cause.
 */
package com.beldetia.inchi.connector;

public class InChIServiceException extends Exception {

	private static final long serialVersionUID = -3471702380521050237L;

	public InChIServiceException(String message)
	{
		super(message);
	}
	
	public InChIServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
