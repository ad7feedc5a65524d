/*
 * Around advice over every method execution in the webservices packages that turns license
 * failures for the naming features into a demo-mode bad request, leaving all other outcomes
 * untouched.
 */
package com.beldetia.webservices.demo;

import beldetia.license.LicenseException;

import com.beldetia.webservices.exception.IllegalRequestInDemoModeException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;

public abstract class DemoAspect {

  protected int MAX_STRUCTURE_COUNT = 10;
  protected int MAX_ATOM_COUNT = 12;

  @Around("execution(* com.beldetia.webservices..*(..))")
  public Object translateNamingLicenseException(ProceedingJoinPoint pjp) throws Throwable {
    try {
      return pjp.proceed();
    } catch (LicenseException e) {
      // A null message counts as empty, so it falls through to rethrowing the original exception.
      String msg = e.getMessage() != null ? e.getMessage() : "";
      if (msg.contains("Name to Structure") || msg.contains("Structure to Name")) {
        // The new exception does not carry the LicenseException as its cause.
        throw new IllegalRequestInDemoModeException("Naming is unavailable in demo mode.");
      }
      throw e;
    }
  }

}
