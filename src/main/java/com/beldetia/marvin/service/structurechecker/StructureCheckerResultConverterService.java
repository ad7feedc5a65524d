/*
 * Turns a raw checker result into a response by asking the type mappings for an instance matching
 * the result's class, then letting that instance fill itself from the result and the checker.
 */
package com.beldetia.marvin.service.structurechecker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.marvin.service.structurechecker.response.StructureCheckerResultResponse;

public class StructureCheckerResultConverterService {
    private final StructureCheckerTypeMappings typeMappings;

    public StructureCheckerResultConverterService(StructureCheckerTypeMappings typeMappings) {
        this.typeMappings = typeMappings;
    }

    public StructureCheckerResultResponse convertResult(StructureChecker checker, StructureCheckerResult result) {
        // A null result still gets the base response type, since no instanceof test matches null.
        var response = typeMappings.newStructureCheckerResponseFor(result);
        response.updateFrom(result, checker);
        return response;
    }
}
