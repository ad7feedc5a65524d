/*
 * Carries the inputs for one elemental analysis call: which operations to run, whether hydrogen
 * isotopes use D and T symbols, and which atoms and isotopes to count. Lombok generates the
 * accessors, constructors and builder, and the Schema annotations document each field for the API.
 * The calculator reads these fields through the generated getters.
 */
package com.beldetia.marvin.service.calculation.elementalanalysis;

import com.beldetia.marvin.service.calculation.AtomNumberIsotopePair;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request object for elemental analysis
 */
@Data
@JsonIgnoreProperties({"symbolID"})
@AllArgsConstructor()
@NoArgsConstructor()
@Builder
public class ElementalAnalysisRequest {

  // Parsed by the calculator's selector through forEachCommaSeparated; valid names are the
  // ResultType ids plus the four calculator constants, and an unknown name leads to a
  // CalculatorException whose message names it.
  @Schema(description = "Comma separated list of operations. "
      + "null or empty means all operation. Available operations:\n"
      + "* mass: average molecular mass calculated from the standard atomic weights,\n"
      + "* exactMass: monoisotopic mass calculated from the weights of the most abundant natural isotopes of the elements,\n"
      + "* formula: chemical formula of the molecule according to the Hill system,\n"
      + "* formalChargeFormula: chemical formula of the molecule including the formal charge according to the Hill system,\n"
      + "* isotopeFormula: chemical formula of the molecule listing isotopes separately according to the Hill system,\n"
      + "* isotopeFormalChargeFormula: chemical formula of the molecule listing isotopes separately and including the formal charge according to the Hill system,\n"
      + "* dotDisconnectedFormula:  chemical formula of the molecule(s) separating fragment formulas by dots (e.g. salts, counterions, solvent molecules etc. are present),\n"
      + "* dotDisconnectedFormalChargeFormula:  chemical formula of the molecule(s) separating fragment formulas by dots and including the formal charge (e.g. salts, counterions, solvent molecules etc. are present),\n"
      + "* dotDisconnectedIsotopeFormula: chemical formula of the molecule separating fragment formulas by dots and listing isotopes separately,\n"
      + "* dotDisconnectedIsotopeFormalChargeFormula: chemical formula of the molecule separating fragment formulas by dots, listing isotopes separately and including the formal charge,\n"
      + "* groupedDotDisconnectedFormula: the grouped dot-disconnected molecular formula of a multifragment molecule,\n"
      + "* composition: elemental composition given in weight percentage (w/w %) calculated from the atomic masses,\n"
      + "* isotopeComposition: elemental composition listing isotopes separately (w/w %),\n"
      + "* " + ElementalAnalysisCalculator.ISOTOPE_DISTRIBUTION_RESULT_TYPE + ": the isotopic distributions for the molecule (the distribution of fragments are merged, it takes charge into account),\n"
      + "* " + ElementalAnalysisCalculator.ALL_ATOM_COUNT_RESULT_TYPE + ": number of all atoms in the molecule,\n"
      + "* " + ElementalAnalysisCalculator.COUNT_ATOMS_RESULT_TYPE + ": number of the specified atom in the molecule,\n"
      + "* " + ElementalAnalysisCalculator.COUNT_ISOTOPES_RESULT_TYPE + ": number of the specified isotope in the molecule.",
      example = "mass, formula", nullable = true)
  private String operations;

  // Passed to setFormulaRecognition and to every isotope formula getter. The class-level
  // @JsonIgnoreProperties lists symbolID, so Jackson skips this name in JSON; the builder defaults
  // it to true.
  @Schema(
      description = "If set to false, isotopes of hydrogen are displayed in formulas as 2H and 3H," +
          " if true, D and T symbols are used, default is true.")
  @Builder.Default
  private boolean symbolID = true;

  // Read only by the countAtoms operation; null yields an empty map and a repeated number produces
  // one map entry.
  @Schema(description = "list all atom numbers that should be counted",
      example = "[1,6,8]")
  private List<Integer> countAtoms;

  // Read only by the countIsotopes operation; each pair gives one triplet in list order,
  // duplicates included, and null yields an empty list.
  @Schema(description = "list all atom number - isotope pairs that should be counted",
      example = "[{\"atomNumber\":6, \"isotopeNumber\":12}]")
  private List<AtomNumberIsotopePair> countIsotopes;

}
