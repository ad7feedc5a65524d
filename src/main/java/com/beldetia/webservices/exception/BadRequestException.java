/*
 * Unchecked exception that Spring maps to HTTP 400 through its ResponseStatus annotation. Every
 * constructor ends in the message-and-cause one; those without a message use the standard "Bad
 * Request" reason phrase.
 */
package com.beldetia.webservices.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.BAD_REQUEST)
public class BadRequestException extends RuntimeException {

  public BadRequestException() {
    this(HttpStatus.BAD_REQUEST.getReasonPhrase());
  }

  public BadRequestException(String reason) {
    this(reason, null);
  }

  public BadRequestException(Throwable cause) {
    this(HttpStatus.BAD_REQUEST.getReasonPhrase(), cause);
  }

  public BadRequestException(String message, Throwable cause) {
    super(message, cause);
  }

}
