/*
 * Catches a LicenseException thrown from any controller handler, logs it with its stack trace, and
 * answers with HTTP 451 and a message naming the product taken from the exception, instead of
 * letting it fall through to the generic error handling.
 */
package com.beldetia.jws.controller.advice;

import beldetia.license.LicenseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice(name = "Marvin License Exception Handler")
public class LicenseExceptionControllerAdvice extends ResponseEntityExceptionHandler {

  private static final Logger LOG =
      LoggerFactory.getLogger(LicenseExceptionControllerAdvice.class);

  @ExceptionHandler(LicenseException.class)
  public ResponseEntity<Object> handleLicenseException(LicenseException e, WebRequest r) {
    LOG.error("There is no sufficient license", e);
    // Delegating to the inherited handleExceptionInternal keeps this response on the same path as
    // the other exceptions ResponseEntityExceptionHandler handles; the empty HttpHeaders adds no
    // extra headers.
    return handleExceptionInternal(e, "You don't have appropriate license for: " + e.getProduct(),
        new HttpHeaders(), HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS, r);
  }
}
