/*
 * Imports the request's molecule and analyzes only the atoms at the requested indexes. A single
 * response carries atom count, mass, exact mass, a formula built with IGNORE_CHARGE, formal charge
 * and summed radicals.
 */
package com.beldetia.webservices.core.implementation;

import beldetia.struc.Molecule;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.webservices.core.request.PartialElementalAnalysisRequest;
import com.beldetia.webservices.core.response.PartialElementalAnalysisResponse;

import java.util.Collections;

public class PartialElementalAnalysisService {

    private final MolConvertService molConvertService;
    private final ElementalAnalysisFactoryWrapper elementalAnalysisFactory;

    public PartialElementalAnalysisService(MolConvertService molConvertService,
        ElementalAnalysisFactoryWrapper elementalAnalysisFactory) {
        this.molConvertService = molConvertService;
        this.elementalAnalysisFactory = elementalAnalysisFactory;
    }

    public PartialElementalAnalysisResponse analyze(PartialElementalAnalysisRequest request) throws Exception {
        Molecule mol = molConvertService.importRequest(request);
        // A null index set becomes an empty set before reaching the factory. The pseudo-label flag
        // is always false here.
        ElementalAnalysis analyzer = elementalAnalysisFactory.createAnalyzerFor(mol, request.getIndexes() == null ? Collections.emptySet() : request.getIndexes(), false);

        PartialElementalAnalysisResponse response = new PartialElementalAnalysisResponse();
        response.setAtomCount(analyzer.atomCount());
        response.setMass(analyzer.mass());
        response.setExactMass(analyzer.exactMass());
        // The formula is generated with the IGNORE_CHARGE rule, while the formal charge is set in
        // its own field on the next line.
        response.setFormula(analyzer.formula(FormulaGenerationRule.IGNORE_CHARGE));
        response.setCharge(analyzer.formalCharge());
        response.setRadical(analyzer.sumOfRadicals());
        return response;
    }
}
