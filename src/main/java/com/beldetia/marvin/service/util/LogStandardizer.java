package com.beldetia.marvin.service.util;

/**
 * Utility to prepare log messages: replaces line breaks so that tokens
 * can not forge additional log lines.
 */
public class LogStandardizer {

	/**
	 * Each CR or LF becomes one underscore, so "a\r\nb" gives "a__b". A null argument throws
	 * NullPointerException.
	 */
	public static String safeString( String unsafeString ) {
		return unsafeString.replaceAll(  "[\n\r]","_" );
	}
}
