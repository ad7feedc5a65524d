/*
 * Unchecked wrapper that keeps a message together with the lower-level exception that caused it.
 */
package com.beldetia.marvin.service.search;

public class ConversionException extends RuntimeException {

  public ConversionException(String message, Exception cause) {
    super(message, cause);
  }
}
