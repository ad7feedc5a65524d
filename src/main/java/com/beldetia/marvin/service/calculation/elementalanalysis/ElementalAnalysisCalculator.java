/*
 * Runs an elemental analysis on one structure and returns only the results the caller asked for.
 * calculate builds a fresh ElementalAnalyserPlugin per call, configures it from the request, loads
 * the imported molecule and runs it. It then hands the request's comma separated operation names
 * to a static selector. Each selected option is an Operation lambda that reads one value from the
 * already-run plugin and stores it on the shared result object, in some cases through the private
 * helpers that reshape counts or the isotope distribution.
 */
package com.beldetia.marvin.service.calculation.elementalanalysis;

import beldetia.common.util.Pair;
import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.calculations.ElementalAnalyserPlugin.ResultType;
import beldetia.marvin.plugin.PluginException;

import com.beldetia.marvin.service.calculation.AtomNumberIsotopeCountTriplet;
import com.beldetia.marvin.service.calculation.AtomNumberIsotopePair;
import com.beldetia.marvin.service.calculation.CalculatorException;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.beldetia.marvin.service.util.Selector;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Chemical calculator for elemental analysis
 */
public class ElementalAnalysisCalculator {

  /**
   * Operation names with no ResultType id behind them; the request schema text reuses these
   * constants, so renaming one changes both the accepted name and the documented one.
   */
  public static final String ISOTOPE_DISTRIBUTION_RESULT_TYPE = "isotopeDistribution";
  public static final String ALL_ATOM_COUNT_RESULT_TYPE = "allAtomCount";
  public static final String COUNT_ATOMS_RESULT_TYPE = "countAtoms";
  public static final String COUNT_ISOTOPES_RESULT_TYPE = "countIsotopes";

  /**
   * Selector for choosing operations based on comma separated list
   */
  private static final Selector<Operation> OPERATION_SELECTOR =
      Selector.<Operation>builder()
          .distinct()
          .emptySelectsAll()
          .ignoreCase()
          .orThrow(operation -> new CalculatorException("operation does not exists: " + operation))
          .option(ResultType.MASS.id(),
              (req, p, res) -> res.setMass(p.getMass()))
          .option(ResultType.EXACT_MASS.id(),
              (req, p, res) -> res.setExactMass(p.getExactMass()))
          .option(ResultType.FORMULA.id(),
              (req, p, res) -> res.setFormula(p.getFormula()))
          .option(ResultType.FORMAL_CHARGE_FORMULA.id(),
              (req, p, res) -> res.setFormalChargeFormula(p.getFormalChargeFormula()))
          .option(ResultType.ISOTOPE_FORMULA.id(),
              (req, p, res) -> res.setIsotopeFormula(p.getIsotopeFormula(req.isSymbolID())))
          .option(ResultType.ISOTOPE_FORMAL_CHARGE_FORMULA.id(),
              (req, p, res) -> res.setIsotopeFormalChargeFormula(
                  p.getIsotopeFormalChargeFormula(req.isSymbolID())))
          .option(ResultType.DOTDISCONNECTED_FORMULA.id(),
              (req, p, res) -> res.setDotDisconnectedFormula(p.getDotDisconnectedFormula()))
          .option(ResultType.DOTDISCONNECTED_FORMAL_CHARGE_FORMULA.id(),
              (req, p, res) -> res.setDotDisconnectedFormalChargeFormula(
                  p.getDotDisconnectedFormalChargeFormula()))
          .option(ResultType.DOTDISCONNECTED_ISOTOPE_FORMULA.id(),
              (req, p, res) -> res.setDotDisconnectedIsotopeFormula(
                  p.getDotDisconnectedIsotopeFormula(req.isSymbolID())))
          .option(ResultType.DOTDISCONNECTED_ISOTOPE_FORMAL_CHARGE_FORMULA.id(),
              (req, p, res) -> res.setDotDisconnectedIsotopeFormalChargeFormula(
                  p.getDotDisconnectedIsotopeFormalChargeFormula(req.isSymbolID())))
          .option(ResultType.GROUPED_DOTDISCONNECTED_FORMULA.id(),
              (req, p, res) -> res.setGroupedDotDisconnectedFormula(
                  p.getGroupedDotDisconnectedFormula()))
          .option(ResultType.COMPOSITION.id(),
              (req, p, res) -> res.setComposition(p.getComposition()))
          .option(ResultType.ISOTOPE_COMPOSITION.id(),
              (req, p, res) -> res.setIsotopeComposition(p.getIsotopeComposition(req.isSymbolID())))
          .option(ISOTOPE_DISTRIBUTION_RESULT_TYPE, (req, p, res) ->
              res.setIsotopeDistribution(convertDistribution(p.getIsotopeDistribution())))
          .option(ALL_ATOM_COUNT_RESULT_TYPE, (req, p, res) -> res.setAllAtomCount(p.getAllAtomCount()))
          .option(COUNT_ATOMS_RESULT_TYPE,
              (req, p, res) -> res.setAtomCounts(calculateAtoms(p, req.getCountAtoms())))
          .option(COUNT_ISOTOPES_RESULT_TYPE, (req, p, res) -> res.setIsotopeCount(
              calculateIsotopes(p, req.getCountIsotopes())))
          .build();

  /**
   * Main function for calculation.
   *
   * @param structure {@link InputStructure} to calculate on
   * @param request   {@link ElementalAnalysisRequest}
   * @return {@link ElementalAnalysisResult}
   */
  public static ElementalAnalysisResult calculate(
      InputStructure structure, ElementalAnalysisRequest request) {
    // Creating the plugin here rather than sharing it keeps each call's molecule and settings
    // local to that call.
    var plugin = new ElementalAnalyserPlugin();
    try {
      // Formula recognition follows the same symbolID flag that the isotope formula options later
      // pass to their getters.
      plugin.setFormulaRecognition(request.isSymbolID());
      plugin.setMolecule(structure.importMol());
      // Every option reads from the plugin, so the molecule is set and run() is called before any
      // operation is applied.
      plugin.run();
      ElementalAnalysisResult result = new ElementalAnalysisResult();
      // All selected operations write into this one result, and only the chosen options' plugin
      // getters are called; fields of operations that were not selected are left untouched here.
      OPERATION_SELECTOR.forEachCommaSeparated(request.getOperations(),
          o -> o.calculate(request, plugin, result));
      return result;
    } catch (PluginException e) {
      // Plugin failures are rethrown as CalculatorException, wrapping the original exception.
      throw new CalculatorException(e);
    }
  }

  /**
   * Maps each requested atomic number to the plugin's count for it; a null list gives an empty map
   * and a repeated number yields one entry. For example [1,6,8] gives keys 1, 6 and 8, each mapped
   * to getAtomCount for that number.
   */
  private static Map<Integer, Integer> calculateAtoms(
      ElementalAnalyserPlugin plugin, List<Integer> atomNumbersToCount) {
    Map<Integer, Integer> result = new HashMap<>();
    if (atomNumbersToCount != null) {
      atomNumbersToCount.forEach(aNo -> result.put(aNo, plugin.getAtomCount(aNo)));
    }
    return result;
  }

  /**
   * Builds one triplet per requested pair, in request order and keeping duplicates, from the
   * plugin's count for that atom number and isotope number; a null list gives an empty list. A
   * pair with atomNumber 6 and isotopeNumber 12 becomes a triplet of 6, 12 and getAtomCount(6,
   * 12).
   */
  private static List<AtomNumberIsotopeCountTriplet> calculateIsotopes(
      ElementalAnalyserPlugin plugin, List<AtomNumberIsotopePair> isotopesToCount) {
    List<AtomNumberIsotopeCountTriplet> result = new ArrayList<>();
    if (isotopesToCount != null) {
      isotopesToCount.forEach(pair -> result.add(new AtomNumberIsotopeCountTriplet(
          pair.getAtomNumber(),
          pair.getIsotopeNumber(),
          plugin.getAtomCount(pair.getAtomNumber(), pair.getIsotopeNumber()))));
    }
    return result;
  }

  /**
   * Turns each pair into a two-element list [left, right], keeping order, so the distribution is
   * returned as a list of plain lists; an empty distribution gives an empty list.
   */
  private static List<List<BigDecimal>> convertDistribution(
      List<Pair<BigDecimal, BigDecimal>> isotopeDistribution) {
    return isotopeDistribution.stream()
        .map(p -> Lists.newArrayList(p.left(), p.right()))
        .collect(Collectors.toList());
  }

  /**
   * Shape of every selector option: request supplies symbolID and the count lists, plugin has
   * already been run, and result is the object being filled.
   */
  @FunctionalInterface
  private interface Operation {

    void calculate(ElementalAnalysisRequest request, ElementalAnalyserPlugin plugin,
        ElementalAnalysisResult result);
  }

}
