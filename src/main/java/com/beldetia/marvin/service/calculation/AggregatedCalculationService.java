/*
 * Runs a chosen subset of molecular property calculations on one input structure and gathers their
 * outcomes into a single result. calculate parses the structure once and resolves the requested
 * atom UIDs to atom indices. It then hands the same structure to each calculator whose sub-request
 * is present. Every calculator call goes through getResult or getResultPartial, which turn a
 * thrown exception into an error entry, so one failing calculation leaves the others intact. Only
 * the elemental analysis receives the resolved atom indices.
 */
package com.beldetia.marvin.service.calculation;

import beldetia.struc.Molecule;

import com.beldetia.marvin.service.calculation.logp.LogPCalculator;
import com.beldetia.marvin.service.calculation.partialelementalanalysis.PartialElementalAnalysisCalculator;
import com.beldetia.marvin.service.calculation.pka.PkaCalculator;
import com.beldetia.marvin.service.calculation.psa.PolarSurfaceAreaCalculator;
import com.beldetia.marvin.service.calculation.solubility.SolubilityCalculator;
import com.beldetia.marvin.service.util.io.MolIOService;
import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;
import com.beldetia.marvin.service.util.uid.InvalidUIdException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.function.TriFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service aggregates most of the calculations.
 * Basically it is a wrapper to the other calculations.
 */
public class AggregatedCalculationService {
    private static final Logger LOG = LoggerFactory.getLogger(AggregatedCalculationService.class);

    private final MolIOService molIOService;

    public AggregatedCalculationService(MolIOService molIOService) {
        this.molIOService = molIOService;
    }

    /**
     * A sub-request that is absent leaves its result field unset. An IllegalArgumentException can
     * reach the outer catch only from parsing the structure or resolving UIDs, because the helpers
     * already catch exceptions thrown inside the calculators.
     */
    public AggregatedCalculationsResult calculate(AggregatedCalculationsRequest request) {
        try {
            LOG.debug("Start performing calculations");
            InputStructure structure = InputStructure.of(molIOService, request.getStructure(), request.getInputFormat());
            // UIDs are resolved before any calculator runs, so a failure here aborts the whole
            // request rather than yielding partial results.
            Set<Integer> filteredAtoms = calculateFilteredAtoms(structure.importMol(), request.getUids());

            AggregatedCalculationsResult aggregatedResult = new AggregatedCalculationsResult();

            AggregatedCalculationsRequest.CalculationRequests calcReqs = request.getCalculations();
            if (calcReqs.getLogPRequest() != null) {
                aggregatedResult.setLogPResult(getResult(
                        structure,
                        calcReqs.getLogPRequest(),
                        LogPCalculator::calculate));
            }
            if (calcReqs.getElementalAnalyserRequest() != null) {
                aggregatedResult.setElementalAnalyserResult(getResultPartial(
                        structure,
                        filteredAtoms,
                        calcReqs.getElementalAnalyserRequest(),
                        PartialElementalAnalysisCalculator::calculate));
            }
            if (calcReqs.getPkaRequest() != null) {
                aggregatedResult.setPkaResult(getResult(
                        structure,
                        calcReqs.getPkaRequest(),
                        PkaCalculator::calculate));

            }
            if (calcReqs.getPolarSurfaceAreaRequest() != null) {
                aggregatedResult.setPolarSurfaceAreaResult(getResult(
                        structure,
                        calcReqs.getPolarSurfaceAreaRequest(),
                        PolarSurfaceAreaCalculator::calculate));


            }
            if (calcReqs.getSolubilityRequest() != null) {
                aggregatedResult.setSolubilityResult(getResult(
                        structure,
                        calcReqs.getSolubilityRequest(),
                        SolubilityCalculator::calculate));
            }
            LOG.debug("Finished performing calculations");
            return aggregatedResult;
        } catch (IllegalArgumentException e) {
            // The UIDs are appended in parentheses. For example, the message "bad uid" with UIDs a
            // and b gives "bad uid(a,b)". Their order follows the set's iteration order.
            throw new InvalidUIdException(e.getMessage() + '(' + String.join(",", request.getUids()) + ')', e);
        }
    }

    /**
     * Catches every Exception, logs it and returns an error result instead of rethrowing, so the
     * caller's sequence of calculations continues past a failure.
     */
    private <T, R> OptionalResult<R> getResult(
            InputStructure structure,
            T request,
            BiFunction<InputStructure, T, R> calculateFunction) {
        try {
            R result = calculateFunction.apply(structure, request);
            return OptionalResult.of(result);
        } catch (Exception e) {
            LOG.error("Error occurred while performing the calculation", e);
            return OptionalResult.ofError(e);
        }
    }

    /**
     * Works like getResult, but also passes the resolved atom index set through to the calculator
     * as its second argument.
     */
    private <T, R> OptionalResult<R> getResultPartial(
            InputStructure structure,
            Set<Integer> indices,
            T request,
            TriFunction<InputStructure, Set<Integer>, T, R> calculateFunction) {
        try {
            R result = calculateFunction.apply(structure, indices, request);
            return OptionalResult.of(result);
        } catch (Exception e) {
            LOG.error("Error occurred while performing the partial calculation", e);
            return OptionalResult.ofError(e);
        }
    }

    /**
     * A null UID set yields an empty set rather than every atom. The mapper returns an int array
     * that is boxed into a set, so duplicate indices collapse: for example, [3, 3, 7] becomes {3,
     * 7}.
     */
    private static Set<Integer> calculateFilteredAtoms(Molecule mol, Set<String> uIds) {
        if (uIds != null) {
            AtomUIdToIndexMapper atomUIdToIndexMapper = new AtomUIdToIndexMapper();
            return Arrays.stream(atomUIdToIndexMapper.mapUIdsToIndices(mol.atoms(), uIds.toArray(String[]::new)))
                    .boxed()
                    .collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }
}
