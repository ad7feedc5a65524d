/*
 * Describes which elemental-analysis results to compute for a structure and whether to return the
 * structure as well. Boolean flags pick the calculations; by default only formula and mass are on.
 * Two lists name atoms to count, one by proton count and one by proton and isotope pairs held in
 * the nested ProtonIsotopePair; both stay null unless set. Unknown JSON properties are ignored
 * when binding.
 */
package com.beldetia.webservices.core.request;

import beldetia.struc.PeriodicSystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Schema
public class ElementalAnalysisRequest extends SimpleStructureRequest {


    /**
     * On by default, together with mass; every other flag starts false.
     */
    @Schema(description = "Calculates chemical formula of the molecule according to the Hill system 3: the number of carbon atoms is indicated first\n" +
            "the number of hydrogen atoms next, and then the number of all other chemical elements subsequently in alphabetical order.\n" +
            "Isotopes (like Deuterium and Tritium) are not listed separately but counted together.\n" +
            "Note: For polymer structures, mass, composition, and atom count calculations are not available and will return NaN, N/A, and -1, respectively.",
            required = false, example = "true")
    private boolean formula = true;

    @Schema(description = "Calculates average molecular mass based on the standard atomic weights.", required = false, example = "true")
    private boolean mass = true;

    @Schema(description = "Calculates monoisotopic mass based on the weights of the most abundant natural isotopes of the elements.", required = false, example = "false")
    private boolean exactMass = false;

    @Schema(description = "Calculates composition: elemental composition given in weight percentage (w/w %) calculated from the atomic masses.", required = false, example = "false")
    private boolean composition = false;

    @Schema(description = "Calculates elemental composition listing isotopes separately (w/w %).", required = false, example = "false")
    private boolean isotopeComposition = false;

    @Schema(description = "Counts all atoms in the molecule.", required = false, example = "false")
    private boolean atomCount = false;

    /**
     * Null by default, unlike the boolean flags, so readers of this list must handle null.
     */
    @Schema(description = "Counts atoms with given proton counts.", required = false, example = "[1,6]")
    private List<Integer> atomCountByProton;

    /**
     * Each entry pairs a proton count with an isotope number; also null unless set.
     */
    @Schema(description = "Counts atoms with given proton and isotope value.", required = false, example = "[{\"isotopeNumber\": 12,\"protonCount\": 6}]")
    private List<ProtonIsotopePair> atomCountByIsotope;

    @Schema(description = "Ignores pseudo labels in the analysis.", required = false, example = "false")
    private boolean ignorePseudoLabel = false;

    @Schema(description = "Cut input to fragments", required = false, example = "true")
    private boolean fragmentInput = false;

    @Schema(description = "Include structure in response", required = false, example = "true")
    private boolean exportStructure = false;

    /**
     * Defaults to "mrv"; the example shows a format name followed by options after a colon.
     */
    @Schema(description = "Exported structure format", required = false, example = "png:h200,w300")
    private String exportFormat = "mrv";

    /**
     * Jackson builds the request through this no-argument constructor and then the setters.
     */
    public ElementalAnalysisRequest() {
    }

    public boolean isFormula() {
        return formula;
    }

    public void setFormula(boolean formula) {
        this.formula = formula;
    }

    public boolean isMass() {
        return mass;
    }

    public void setMass(boolean mass) {
        this.mass = mass;
    }

    public boolean isExactMass() {
        return exactMass;
    }

    public void setExactMass(boolean exactMass) {
        this.exactMass = exactMass;
    }

    public boolean isComposition() {
        return composition;
    }

    public void setComposition(boolean composition) {
        this.composition = composition;
    }

    public boolean isIsotopeComposition() {
        return isotopeComposition;
    }

    public void setIsotopeComposition(boolean isotopeComposition) {
        this.isotopeComposition = isotopeComposition;
    }

    public boolean isIgnorePseudoLabel() {
        return ignorePseudoLabel;
    }

    public void setIgnorePseudoLabel(boolean ignorePseudoLabel) {
        this.ignorePseudoLabel = ignorePseudoLabel;
    }

    public boolean isAtomCount() {
        return atomCount;
    }

    public void setAtomCount(boolean atomCount) {
        this.atomCount = atomCount;
    }

    public List<Integer> getAtomCountByProton() {
        return atomCountByProton;
    }

    public void setAtomCountByProton(List<Integer> atomCountByProton) {
        this.atomCountByProton = atomCountByProton;
    }

    public List<ProtonIsotopePair> getAtomCountByIsotope() {
        return atomCountByIsotope;
    }

    /**
     * The argument is stored in atomCountByIsotope despite its shorter name.
     */
    public void setAtomCountByIsotope(List<ProtonIsotopePair> atmCountByIsotope) {
        this.atomCountByIsotope = atmCountByIsotope;
    }

    public boolean isFragmentInput() {
        return fragmentInput;
    }

    public void setFragmentInput(boolean fragmentInput) {
        this.fragmentInput = fragmentInput;
    }

    public boolean isExportStructure() {
        return exportStructure;
    }

    public void setExportStructure(boolean exportStructure) {
        this.exportStructure = exportStructure;
    }

    public String getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(String exportFormat) {
        this.exportFormat = exportFormat;
    }

    /**
     * One entry of atomCountByIsotope, matching an element by proton count and an isotope by its
     * number.
     */
    public static class ProtonIsotopePair {

        @Schema(example = "1", description = "Proton count of element.", required = true)
        private int protonCount;

        @Schema(example = "2", description = "Isotope number of element.", required = true)
        private int isotopeNumber;

        /**
         * Both values start at -1, so a JSON entry missing a field keeps -1 for it rather than 0.
         */
        public ProtonIsotopePair() {
            this(-1, -1);
        }

        public ProtonIsotopePair(int proton, int isotope) {
            protonCount = proton;
            isotopeNumber = isotope;
        }

        public int getProtonCount() {
            return protonCount;
        }

        public void setProtonCount(int protonCount) {
            this.protonCount = protonCount;
        }

        public int getIsotopeNumber() {
            return isotopeNumber;
        }

        public void setIsotopeNumber(int isotopeNumber) {
            this.isotopeNumber = isotopeNumber;
        }

        /**
         * Builds the element symbol from PeriodicSystem followed by the isotope number in
         * brackets; protonCount 6 and isotopeNumber 12 give the symbol for 6 then "[12]".
         */
        @Override
        public String toString() {
            return PeriodicSystem.getSymbol(protonCount) + "[" + Integer.toString(isotopeNumber) + "]";
        }
    }

}
