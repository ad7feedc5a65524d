/*
 * String keys naming each calculator; AggregatedCalculationsResult uses them as its JSON property
 * names, so changing one changes the output key.
 */
package com.beldetia.marvin.service.calculation;

public class CalculatorNames {

    public static final String ELEMENTAL_ANALYSIS = "elemental-analysis";

    public static final String LOGP = "logp";

    public static final String PKA = "pka";

    public static final String SOLUBILITY = "solubility";

    public static final String POLAR_SURFACE_AREA = "polar-surface-area";
}
