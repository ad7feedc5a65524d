/*
 * Unchecked exception reported as HTTP 400 when a molecule chain import fails.
 */
package com.beldetia.webservices.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(code = HttpStatus.BAD_REQUEST)
public class MoleculeChainImportException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Reuses the wrapped exception's message and keeps it as the cause; a null argument throws
   * NullPointerException here.
   */
  public MoleculeChainImportException(Exception e) {
    super(e.getMessage(), e);
  }

  public MoleculeChainImportException(String cause) {
    super(cause);
  }

}
