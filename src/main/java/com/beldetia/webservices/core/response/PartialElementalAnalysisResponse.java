package com.beldetia.webservices.core.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;

/**
 * Unknown JSON properties are ignored when reading, and null or empty fields are omitted when
 * writing, so unset values do not appear in the output.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY, content = JsonInclude.Include.NON_DEFAULT)
public class PartialElementalAnalysisResponse {

  private BigDecimal atomCount;
  private BigDecimal mass;
  private BigDecimal exactMass;
  private String formula;
  private BigDecimal charge;
  private BigDecimal radical;

  /**
   * @return the atomCount
   */
  public BigDecimal getAtomCount() {
    return atomCount;
  }

  /**
   * @param atomCount the atomCount to set
   */
  public void setAtomCount(BigDecimal atomCount) {
    this.atomCount = atomCount;
  }

  /**
   * @return the mass
   */
  public BigDecimal getMass() {
    return mass;
  }

  /**
   * @param mass the mass to set
   */
  public void setMass(BigDecimal mass) {
    this.mass = mass;
  }

  /**
   * @return the exactMass
   */
  public BigDecimal getExactMass() {
    return exactMass;
  }

  /**
   * @param exactMass the exactMass to set
   */
  public void setExactMass(BigDecimal exactMass) {
    this.exactMass = exactMass;
  }

  /**
   * @return the formula
   */
  public String getFormula() {
    return formula;
  }

  /**
   * @param formula the formula to set
   */
  public void setFormula(String formula) {
    this.formula = formula;
  }

  /**
   * @return the charge
   */
  public BigDecimal getCharge() {
    return charge;
  }

  /**
   * @param charge the charge to set
   */
  public void setCharge(BigDecimal charge) {
    this.charge = charge;
  }

  /**
   * @return the radical
   */
  public BigDecimal getRadical() {
    return radical;
  }

  /**
   * @param radical the radical to set
   */
  public void setRadical(BigDecimal radical) {
    this.radical = radical;
  }

}
