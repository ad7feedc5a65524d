/*
 * Bad-request exception for calls refused in demo mode; every constructor funnels into the
 * message-and-cause form, supplying a fixed message when none is given.
 */
package com.beldetia.webservices.exception;

public class IllegalRequestInDemoModeException extends BadRequestException {

  public IllegalRequestInDemoModeException() {
    this("Illegal Request In Demo Mode");
  }

  public IllegalRequestInDemoModeException(String msg, Throwable t) {
    super(msg, t);
  }

  public IllegalRequestInDemoModeException(String msg) {
    this(msg, null);
  }

  public IllegalRequestInDemoModeException(Throwable t) {
    this("Illegal request in demo mode", t);
  }

}
