/*
 * Turns a LicenseException raised by a controller into an HTTP 451 (Unavailable For Legal Reasons)
 * response whose body names the product lacking a license. The exception is logged first, and the
 * response entity is built by the inherited handleExceptionInternal.
 */
package com.beldetia.webservices.controller.advice;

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

/**
 * With no base packages or types given, this advice applies to every controller.
 */
@ControllerAdvice(name = "Marvin JS License Exception Handler")
public class LicenseExceptionControllerAdvice extends ResponseEntityExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseExceptionControllerAdvice.class);

    /**
     * Spring also picks this handler for subclasses of LicenseException.
     */
    @ExceptionHandler(value = LicenseException.class)
    public ResponseEntity<Object> handleLicenseException(LicenseException licenseException, WebRequest request) {
        LOG.error("There is no sufficient license", licenseException);
        // The body is a plain string, so an exception whose product is null yields a message
        // ending in "null".
        return handleExceptionInternal(licenseException, "You don't have appropriate license for: " + licenseException.getProduct(),
            new HttpHeaders(), HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS, request);
    }
}
