/*
 * Holds a calculation result string and an optional source; the result must be non-null, while a
 * missing source makes getSource return an empty Optional.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Calculation;
import com.beldetia.noam.model.CalculationSource;

import java.util.Optional;

class DefaultCalculation implements Calculation {

  private final String results;
  private final CalculationSource source;

  DefaultCalculation(final String results) {
    // Passes a null source, so getSource on this object is always empty.
    this(null, results);
  }

  DefaultCalculation(final CalculationSource source, final String results) {
    if (results == null) {
      throw new IllegalArgumentException("Results value cannot be null");
    }
    this.source = source;
    this.results = results;
  }

  @Override
  public Optional<CalculationSource> getSource() {
    return Optional.ofNullable(source);
  }

  @Override
  public String getResults() {
    return results;
  }

}
