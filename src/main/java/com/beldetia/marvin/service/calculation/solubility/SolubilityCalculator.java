/*
 * Computes aqueous solubility for a structure in the unit the request names. The intrinsic value
 * is always computed, and pH-dependent entries are added only when a pH sequence is given. Both
 * paths get results from one shared library calculator and convert them with toScalar and
 * getCalcUnit. The pH entries also get their pH values from toPh and are rounded to the request's
 * precision.
 */
package com.beldetia.marvin.service.calculation.solubility;

import com.beldetia.calculations.solubility.SolubilityUnit;
import com.beldetia.marvin.service.calculation.InputStructure;
import com.beldetia.marvin.service.calculation.PluginTool;
import com.beldetia.marvin.service.calculation.ph.DoublePhEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SolubilityCalculator {
    /**
     * One library calculator instance is created when the class loads and is reused by every call.
     */
    private static final com.beldetia.calculations.solubility.SolubilityCalculator calculator = new com.beldetia.calculations.solubility.SolubilityCalculator();

    public static SolubilityResult calculate(InputStructure structure, SolubilityRequest solubilityRequest) {
        final SolubilityResult result = new SolubilityResult();
        result.setIntrinsicSolubility(calculateIntrinsicSolubility(structure, solubilityRequest));
        result.setUnit(solubilityRequest.getUnit().toString());
        // Without a pH sequence, phDependentSolubilities stays null in the result.
        if (solubilityRequest.getPhSequence() != null) {
            result.setPhDependentSolubilities(calculatePhDependentSolubility(structure, solubilityRequest));
        }
        return result;
    }

    private static double calculateIntrinsicSolubility(InputStructure structure, SolubilityRequest request) {
        return toScalar(calculator.calculateIntrinsicSolubility(structure.importMol()), request);
    }

    private static List<DoublePhEntry> calculatePhDependentSolubility(InputStructure structure, SolubilityRequest request) {
        // The structure is imported again here, separately from the import used for the intrinsic
        // calculation.
        com.beldetia.calculations.solubility.SolubilityResult[] solubility =
                calculator.calculatePhDependentSolubility(
                        structure.importMol(),
                        request.getPhSequence().getPHLower(),
                        request.getPhSequence().getPHUpper(),
                        request.getPhSequence().getPHStep()
                );
        return toPhEntries(solubility, request);
    }

    private static List<DoublePhEntry> toPhEntries(
            com.beldetia.calculations.solubility.SolubilityResult[] solubilityArray,
            SolubilityRequest request) {
        // Each index of the library array becomes one DoublePhEntry. Values are rounded HALF_UP to
        // the requested precision, so 2.345 with precision 2 becomes 2.35.
        return PluginTool.forEachIndexMapToList(
                solubilityArray.length,
                i -> new DoublePhEntry(toPh(i, request), BigDecimal.valueOf(toScalar(solubilityArray[i], request)).setScale(request.getPrecision(), RoundingMode.HALF_UP)));
    }


    private static double toScalar(
            final com.beldetia.calculations.solubility.SolubilityResult solubilityResult,
            final SolubilityRequest request) {
        final SolubilityUnits unit = request.getUnit();
        // For NM, UM and MM the library is asked for mol/l, and the switch then scales the value.
        // For example, 0.0025 mol/l requested as MM gives 2.5.
        final double solubility = solubilityResult.getSolubility(getCalcUnit(unit));
        switch (unit) {
            case NM: return solubility * 1e9d;
            case UM: return solubility * 1e6d;
            case MM: return solubility * 1e3d;
            default: return solubility;
        }
    }

    private static SolubilityUnit getCalcUnit(SolubilityUnits unit) {
        // A null unit makes this switch throw NullPointerException. The error below is reached
        // only by a constant that none of the cases handles.
        switch (unit) {
            case NM:
            case UM:
            case MM:
            case MOLPERL: return SolubilityUnit.MOLPERL;
            case MGPERML: return SolubilityUnit.MGPERML;
            case LOGS: return SolubilityUnit.LOGS;
        }
        throw new IncompatibleClassChangeError();
    }

    private static double toPh(final int pHIndex, final SolubilityRequest request) {
        // The pH for an index is computed here rather than read from the library result: lower
        // 2.0, step 0.5 and index 3 give 3.5.
        return request.getPhSequence().getPHLower() + pHIndex * request.getPhSequence().getPHStep();
    }

}
