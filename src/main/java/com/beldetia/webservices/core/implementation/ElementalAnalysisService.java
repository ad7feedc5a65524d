/*
 * Runs elemental analysis on a request's molecule and returns one response per analyzed molecule,
 * with only the quantities the request flags filled in. The molecule is imported through
 * MolConvertService and optionally split by MoleculeFragmenterService. Each piece is cast to
 * Molecule and analyzed with a new analyzer from the factory wrapper. Checked exceptions raised
 * inside the stream lambdas are wrapped in CarrierException and unwrapped again by the public
 * analyze method.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.webservices.core.request.ElementalAnalysisRequest;
import com.beldetia.webservices.core.response.ElementalAnalysisResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ElementalAnalysisService {

    private final MolConvertService molConvertService;
    private final ElementalAnalysisFactoryWrapper elementalAnalysisFactory;
    private final MoleculeFragmenterService molFragmentService;

    public ElementalAnalysisService(MolConvertService molConvertService, ElementalAnalysisFactoryWrapper elementalAnalysisFactory,
        MoleculeFragmenterService molFragmentService) {
        this.molConvertService = molConvertService;
        this.elementalAnalysisFactory = elementalAnalysisFactory;
        this.molFragmentService = molFragmentService;
    }

    public List<ElementalAnalysisResponse> analyze(ElementalAnalysisRequest request) throws Exception {
        try {
            // Import failures happen before the stream starts and propagate directly. The cast
            // requires each fragment to be a Molecule; a ClassCastException is unchecked, so it
            // passes through the catch below unwrapped.
            return getFragmentStream(molConvertService.importRequest(request), request.isFragmentInput())
                .map(molGraph -> (Molecule)molGraph)
                .map(mol -> analyze(request, mol))
                .collect(Collectors.toList());
        } catch (CarrierException e) {
            // Rethrows the original exception from analysis or export, so callers never see the
            // wrapper. The cast holds because CarrierException is only built from an Exception.
            throw (Exception)e.getCause();
        }

    }

    private ElementalAnalysisResponse analyze(ElementalAnalysisRequest request, Molecule mol) {
        try {
            // A fresh analyzer is built for each molecule or fragment, using the request's
            // ignore-pseudo-label flag.
            ElementalAnalysis analyzer = elementalAnalysisFactory.createAnalyzerFor(mol, request.isIgnorePseudoLabel());

            ElementalAnalysisResponse response = new ElementalAnalysisResponse();
            if (request.isComposition()) {
                response.setComposition(analyzer.composition());
            }

            if (request.isExactMass()) {
                response.setExactMass(analyzer.exactMass());
            }

            if (request.isFormula()) {
                response.setFormula(analyzer.formula());
            }

            if (request.isIsotopeComposition()) {
                response.setIsotopeDistribution(analyzer.isotopeDistribution());
            }

            if (request.isMass()) {
                response.setMass(analyzer.mass());
            }

            if (request.isAtomCount()) {
                response.setAtomCount(analyzer.atomCount());
            }

            // Keys are the requested proton counts. A duplicate in the list makes toMap throw
            // IllegalStateException. The catch below wraps it, and the public analyze rethrows it
            // as the IllegalStateException.
            if (request.getAtomCountByProton() != null) {
                response.setAtomCountByProton(
                    request.getAtomCountByProton()
                        .stream()
                        .collect(Collectors.toMap(Function.identity(), analyzer::atomCount)));
            }

            // Keys are the pairs' toString form, so two pairs that render to the same string also
            // collide in toMap.
            if (request.getAtomCountByIsotope() != null) {
                Map<String, BigDecimal> isotopeCounts = request.getAtomCountByIsotope().stream()
                    .collect(Collectors.toMap(
                        ElementalAnalysisRequest.ProtonIsotopePair::toString,
                        p -> analyzer.atomCount(p.getProtonCount(), p.getIsotopeNumber())
                    ));
                response.setAtomCountByIsotope(isotopeCounts);
            }

            if (request.isExportStructure()) {
                // Exports the analyzed molecule, which may be a single fragment, with an empty
                // filter list in the requested format.
                response.setStructure(molConvertService.convert(mol, new ArrayList<>(), request.getExportFormat()));
            }

            return response;
        } catch (Exception e) {
            throw new CarrierException(e);
        }
    }

    /**
     * Without fragmentation the stream has one element, so the caller gets a one-item response
     * list.
     */
    private Stream<MoleculeGraph> getFragmentStream(Molecule mol, boolean shouldFragment) {
        if (!shouldFragment) {
            return Stream.of(mol);
        }
        return molFragmentService.fragmentMolecule(mol);
    }


    /**
     * Carries checked exceptions out of the stream lambdas.
     */
    private static class CarrierException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private CarrierException(Exception cause) {
            super(cause);
        }
    }


}
