package com.beldetia.marvin.service.util.uid;

/**
 * Exception that is thrown when there is an invalid UID (not found etc)
 */
public class InvalidUIdException extends RuntimeException {

	/**
	 * Keeps the cause so the underlying lookup failure stays visible.
	 */
	public InvalidUIdException(String message, Exception cause) {
		super(message, cause);
	}

	public InvalidUIdException(String message) {
		super(message);
	}
}
