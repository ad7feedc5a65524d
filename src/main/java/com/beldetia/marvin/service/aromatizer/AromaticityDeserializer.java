/*
 * Hands every AromaticityType constant to the generic EnumDeserializer, which the request's
 * aromaticityType field uses for JSON input.
 */
package com.beldetia.marvin.service.aromatizer;

import com.beldetia.marvin.service.util.EnumDeserializer;

public class AromaticityDeserializer extends EnumDeserializer<AromaticityType> {
  public AromaticityDeserializer() {
    super(AromaticityType.values());
  }
}
