package com.beldetia.marvin.service.aromatizer;

import java.util.Locale;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Defines available aromaticity types.
 */
@RequiredArgsConstructor
@Getter
public enum AromaticityType {
  BASIC(1),

  GENERAL(2),

  LOOSE(3);

  private final int typeId;

  @Override
  public String toString() {
    // Names are lower-cased with Locale.ROOT so "basic", "general" and "loose" do not depend on
    // the default locale.
    return super.toString().toLowerCase(Locale.ROOT);
  }

  /**
   * @param name String value
   * @return AromaticityType instance
   * @throws IllegalArgumentException if no appropriate enum value was found
   */
  public static AromaticityType fromString(String name) throws IllegalArgumentException {
    for (AromaticityType type : values()) {
      // Matching ignores case, so "GENERAL" and "general" both map to GENERAL; null matches
      // nothing and throws.
      if (type.toString().equalsIgnoreCase(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown aromaticity type: " + name);
  }

  /**
   * @param typeId integer type.
   * @return AromaticityType instance
   * @throws IllegalArgumentException if no appropriate enum value was found
   */
  public static AromaticityType fromInt(int typeId) throws IllegalArgumentException {
    // typeId is the int handed to Molecule.aromatize and dearomatize, so 1 to 3 must stay unique.
    for (AromaticityType type : values()) {
      if (type.typeId == typeId) {
        return type;
      }
    }
    throw new IllegalArgumentException("Unknown aromaticity type: " + typeId);
  }
}
