/*
 * Response body for elemental analysis that gathers formula, masses, atom counts, isotope
 * distribution and an optional converted structure, each set independently by callers. Every field
 * starts null, and the class-level JsonInclude setting drops null and empty values from the JSON,
 * so a caller that fills only some fields yields a body with only those properties. When JSON is
 * read back, ignoreUnknown makes properties with no matching setter be skipped instead of failing.
 */
package com.beldetia.webservices.core.response;

import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.webservices.response.MolConvertResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY, content = JsonInclude.Include.NON_DEFAULT)
public class ElementalAnalysisResponse {

  private Map<FormulaAtom, BigDecimal> composition;
  private BigDecimal exactMass;
  private String formula;
  private Map<BigDecimal, BigDecimal> isotopeDistribution;
  private BigDecimal mass;
  private BigDecimal atomCount;
  private Map<Integer, BigDecimal> atomCountByProton;
  private Map<String, BigDecimal> atomCountByIsotope;
  /**
   * Nested conversion result, written as a child object and left out of the output while null.
   */
  private MolConvertResponse structure;

  /**
   * Setters store the caller's map reference as given, so later changes to that map show up in the
   * response.
   */
  public void setComposition(Map<FormulaAtom, BigDecimal> composition) {
    this.composition = composition;
  }

  public void setExactMass(BigDecimal exactMass) {
    this.exactMass = exactMass;
  }

  public void setFormula(String formula) {
    this.formula = formula;
  }

  public void setIsotopeDistribution(Map<BigDecimal, BigDecimal> isotopeDistribution) {
    this.isotopeDistribution = isotopeDistribution;
  }

  public void setMass(BigDecimal mass) {
    this.mass = mass;
  }

  public void setAtomCount(BigDecimal atomCount) {
    this.atomCount = atomCount;
  }

  public void setAtomCountByProton(Map<Integer, BigDecimal> atomCountByProton) {
    this.atomCountByProton = atomCountByProton;
  }

  public void setAtomCountByIsotope(Map<String, BigDecimal> atomCountByIsotope) {
    this.atomCountByIsotope = atomCountByIsotope;
  }

  public Map<FormulaAtom, BigDecimal> getComposition() {
    return composition;
  }

  public BigDecimal getExactMass() {
    return exactMass;
  }

  public String getFormula() {
    return formula;
  }

  public Map<BigDecimal, BigDecimal> getIsotopeDistribution() {
    return isotopeDistribution;
  }

  public BigDecimal getMass() {
    return mass;
  }

  public BigDecimal getAtomCount() {
    return atomCount;
  }

  public Map<Integer, BigDecimal> getAtomCountByProton() {
    return atomCountByProton;
  }

  public Map<String, BigDecimal> getAtomCountByIsotope() {
    return atomCountByIsotope;
  }

  /**
   * @return the structure
   */
  public MolConvertResponse getStructure() {
    return structure;
  }

  /**
   * @param structure the structure to set
   */
  public void setStructure(MolConvertResponse structure) {
    this.structure = structure;
  }

}
