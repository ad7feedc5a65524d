/*
 * Mutable data record for one NMR multiplet, serialized through Jackson with Lombok-generated
 * accessors, equality and a no-argument constructor. It carries a shift with its error
 * classification, the indexes of the atoms involved, their coupling constants, an intensity and
 * the span between domainMin and domainMax.
 */
package com.beldetia.marvin.service.nmrpredictor;

import beldetia.calculations.nmr.NMRCoefficient;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Schema(description = "Represents an NMR multiplet")
public class Multiplet {
    @Schema(description = "the splitting pattern of a signal in a multiplet for NMR spectra")
    private String multiplicity;
    @Schema(description = "the chemical shift")
    private double shift;

    /**
     * Lombok's generated equals and hashCode compare this and couplingConstants element by element
     * through Arrays, not by reference, so two multiplets with equal array contents are equal.
     */
    @Schema(description = "indexes of the atoms within this multiplet")
    private int[] atomIndexes;
    @Schema(description = "the error classification of the chemical shift")
    private NMRCoefficient.ErrorClassification shiftErrorClassification;
    @Schema(description = "the coupling constants of the atoms in this multiplet")
    private double[] couplingConstants;

    @Schema(description = "determines whether spin-spin couplings are taken into account")
    private boolean couplingNeeded;
    @Schema(description = "the net intensity of this multiplet which corresponds to the number of " +
            "atoms in the multiplet")
    private double intensity;
    /**
     * Together with domainMax, this bounds the multiplet's range along the shift axis.
     */
    @Schema(description = "the lower end of this multiplet")
    private double domainMin;
    @Schema(description = "the upper end of this multiplet")
    private double domainMax;
}
