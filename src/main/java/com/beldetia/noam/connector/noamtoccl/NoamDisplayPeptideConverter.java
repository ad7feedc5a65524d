package com.beldetia.noam.connector.noamtoccl;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.DisplayPeptide;

import java.util.Objects;

/**
 * Converts a Noam {@link DisplayPeptide} to a peptide display string.
 */
class NoamDisplayPeptideConverter implements Converter<DisplayPeptide, String> {

  /**
   * Converts the given non-null {@link DisplayPeptide} value to a {@link String} instance.
   *
   * @param noamDisplayPeptide the {@link DisplayPeptide} to convert - must be non-null
   * @return the converted string value
   * @throws NullPointerException if the input is null
   */
  @Override
  public String convert(DisplayPeptide noamDisplayPeptide) {
    // A null input throws NullPointerException rather than reaching the switch.
    switch (Objects.requireNonNull(noamDisplayPeptide)) {
      case ONE_LETTER:
        return "1-letter";
      case THREE_LETTER:
        return "3-letter";
      // Reached only if the enum gains a value unknown here.
      default:
        throw new IncompatibleClassChangeError();
    }
  }

}
