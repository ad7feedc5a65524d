/*
 * Hands every AromatizerMethod constant to the generic EnumDeserializer, which the request's
 * method field uses for JSON input.
 */
package com.beldetia.marvin.service.aromatizer;

import com.beldetia.marvin.service.util.EnumDeserializer;

public class AromatizerDeserializer extends EnumDeserializer<AromatizerMethod> {
  public AromatizerDeserializer() {
    super(AromatizerMethod.values());
  }
}
