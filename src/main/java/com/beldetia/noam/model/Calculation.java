/*
 * Holds one calculation result as a string, with an optional source.
 */
package com.beldetia.noam.model;

import java.util.Optional;

public interface Calculation {

    Optional<CalculationSource> getSource();

    String getResults();
}
