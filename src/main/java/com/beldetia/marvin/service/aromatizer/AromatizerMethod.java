/*
 * Selects whether AromatizerService aromatizes or dearomatizes each molecule of a request.
 */
package com.beldetia.marvin.service.aromatizer;

public enum AromatizerMethod {
  AROMATIZE, DEAROMATIZE
}
